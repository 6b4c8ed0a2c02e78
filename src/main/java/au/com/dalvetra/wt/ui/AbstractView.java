/*
 * Shows a wiki article's abstract in a WikiWebView under a title bar, with a popup menu for
 * loading the full article, sharing and tweeting. Construction builds the popup and wires its
 * items to this view. onFinishInflate adds the content layout and looks up the views, so setTitle,
 * showAbstract and setAbstract work only after inflation. setupComponents must supply the
 * Controller before setAbstract or any popup item click, because both call it. A tap on the menu
 * button opens the popup, and a tap on an item is forwarded to the controller and then closes the
 * popup.
 */
package au.com.dalvetra.wt.ui;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.dalvetra.android.AndroidMarket;
import au.com.dalvetra.android.gesture.PinchListener;
import au.com.dalvetra.android.widget.ActionItem;
import au.com.dalvetra.android.widget.QuickAction;
import au.com.dalvetra.sn.twitter.SNTwitter;
import au.com.dalvetra.wiki.Constants;
import au.com.dalvetra.wiki.wiki.WikiAbstract;
import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.R;

public class AbstractView extends ViewContainerWithProgressBar implements View.OnClickListener {
    
    private QuickAction popupMenu;
    private View popupMenuItemShare;
    private View popupMenuItemLoadFullArticle;
    private View popupMenuItemTweet;
    private Controller controller;
    
    private WikiAbstract wikiAbs;
    private WikiWebView wvAbstract;
    private ViewGroup titleBarView;
    private TextView tvTitle;
    private ImageButton ibArticleMenu;
    
    public AbstractView(Context context) {
        super(context);
        init(context);
    }

    public AbstractView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public AbstractView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    
    private void init(Context context) {
        // showAbstract updates this one instance in place from each page it is given.
        wikiAbs = new WikiAbstract();
        
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupMenu = new QuickAction(context);
        popupMenu.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.popup_bg));
        
        // The items are looked up in the QuickAction's own view, so its layout must contain these
        // ids, or setOnClickListener fails on null.
        this.popupMenuItemLoadFullArticle = popupMenu.findViewById(R.id.popup_load_full);
        this.popupMenuItemLoadFullArticle.setOnClickListener(this);
        this.popupMenuItemTweet = popupMenu.findViewById(R.id.popup_tweet);
        this.popupMenuItemTweet.setOnClickListener(this);
        this.popupMenuItemShare = popupMenu.findViewById(R.id.popup_share);
        this.popupMenuItemShare.setOnClickListener(this);
    }
    
    /**
     * Inflates the item layout and sets its title from the string resource. It adds the icon and
     * title views as children of a new ActionItem with id 0, then appends that item to the popup.
     */
    private void addPopupMenuItem(LayoutInflater inflater, Context context, int layoutId, int titleId) {
        ActionItem item = new ActionItem(0, context.getResources().getString(titleId));

        View v = inflater.inflate(layoutId, null);

        ImageView iv = (ImageView) v.findViewById(R.id.popup_item_icon);
        TextView tv = (TextView) v.findViewById(R.id.popup_item_title);
        
        tv.setText(titleId);

        item.addChildView(iv);
        item.addChildView(tv);

        popupMenu.addActionItem(item, v);
    }
	
	@Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Must come before the findViewById calls below, which need the views this layout adds.
        addContentView(R.layout.abstract_screen_content);
        
        tvTitle = (TextView) findViewById(R.id.tv_title);
        
        wvAbstract = (WikiWebView) findViewById(R.id.wv_abstract);
        wvAbstract.setTransparentBackground();
        wvAbstract.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean overrided = false;
                  
                // Market links open through an external VIEW intent. Returning true stops the
                // WebView from loading them itself.
                if (AndroidMarket.isMarketUrl(url)) {
                    try {
                        getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
                    } catch (ActivityNotFoundException ae) {
                        // If no activity handles the market scheme, the same package is opened at
                        // its Google Play http address instead.
                        getContext().startActivity(new Intent("android.intent.action.VIEW", Uri.parse(AndroidMarket.getGooglePlayHttpUrl(AndroidMarket.getPackageNameFromMarketUrl(url)))));
                    }
                    overrided = true;
                } else { 
                    // Any other URL gets the default WebViewClient handling.
                    overrided = super.shouldOverrideUrlLoading(view, url);
                } 
      
                return overrided; 
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                view.scrollTo(0, 0);
            }
        });

        wvAbstract.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // At 100 percent the view scrolls to the top again 300 ms later, in addition to
                // the reset in onPageFinished.
                if (view.getProgress() == 100) {
                    final WebView thisView = view;
                    view.postDelayed(new Runnable() {
                        public void run() {
                            thisView.scrollTo(0, 0);
                        }}, 300);
                }
            }
        });

        titleBarView = (ViewGroup) findViewById(R.id.abstract_title_view);
        ibArticleMenu = (ImageButton) findViewById(R.id.btn_article_menu);
        ibArticleMenu.setOnClickListener(this);
    }
    
    public void setTitle(String title) {
        tvTitle.setText(title);
    }
    
    public void showAbstract(WikiPage wikiPage) {
        wikiAbs.update(wikiPage);
        tvTitle.setText(wikiAbs.getTitle());
        wvAbstract.setText(wikiAbs.buildPage(), true);
    }
    
    public void addOnPinchListener(PinchListener listener) {
        wvAbstract.addPinchListener(listener);
    }

    public void setupComponents(Controller controller) {
        this.controller = controller;
        // The controller must also implement PinchListener, or this cast throws
        // ClassCastException.
        wvAbstract.addPinchListener((PinchListener) controller);
    }
    
    public void setAbstract(WikiAbstract currentAbs) {        
        WikiPage page = currentAbs.getPage();

        // The title bar shows when the page has at least one parsed section or its request
        // returned STATUS_OK. For example, zero sections and a null request hide the bar, yet the
        // body is still set below.
        if (page.countParsedSections() > 0 || (page.getRequest() != null && page.getRequest().getResponseCode() == Constants.STATUS_OK)) {
            // Depends on setupComponents having stored the controller.
            if (controller.needsToShowLoadFullArticleMenuItem()) {
                showLoadFullArticleMenuItem();
            } else {
                hideLoadFullArticleMenuItem();
            }
            setTitleBarViewVisible(true);
            setTitle(currentAbs.getTitle());
        } else {
            setTitleBarViewVisible(false);
        }
        wvAbstract.setText(currentAbs.buildPage(), true);
    }

    private void hideLoadFullArticleMenuItem() {
        popupMenuItemLoadFullArticle.setVisibility(View.GONE);
    }

    private void showLoadFullArticleMenuItem() {
        popupMenuItemLoadFullArticle.setVisibility(View.VISIBLE);
    }
    
    public void setTitleBarViewVisible(boolean b) {
        // INVISIBLE keeps the bar's layout space, whereas GONE would let the web view move up.
        titleBarView.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }
    
    @Override
    public void onClick(View v) {
        if (v == ibArticleMenu) {
            popupMenu.show(v);
        } else {
            if (v == popupMenuItemLoadFullArticle) {
                controller.loadFullArticle();
            } else if (v == popupMenuItemShare) {
                controller.shareCurrentPage();
            } else if (v == popupMenuItemTweet) {
                controller.shareToSocialNetwork(SNTwitter.TYPE);
            }
            
            // Any click other than the menu button, matched or not, closes the popup in a posted
            // runnable that runs after this handler returns.
            v.post(new Runnable() {
                @Override
                public void run() {
                    popupMenu.dismiss();
                }});
        }
    }
}
