/*
 * Holds the action bar's menu items and switches their visibility between the main view and the
 * full-article view. initializeMenuForActionBar must run first, and it sets the initialized flag,
 * because every other method dereferences the items it looks up. It also hands the language
 * TextView to the controller's UI and routes taps on the language button to the voice language
 * setting.
 */
package au.com.dalvetra.wt.ui;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import au.com.dalvetra.android.AndroidUtils;
import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.R;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

public class ActionBarMenu {
    
    public interface ActionBarMenuMonitor {
    }
    
    private MenuItem expandOrCollapseItem;
    private MenuItem findOnPageItem;
    private MenuItem wikiInfoItem;
    private MenuItem loadFullArticleItem;

    private MenuItem shareItem;
    private ViewGroup langInfoButton;

    private Controller controller;

    private boolean initialized;

    private MenuItem tweetItem;
    
    public ActionBarMenu(Controller controller) {
        this.controller = controller;
        setInitialized(false);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }
    
    public void initializeMenuForActionBar(Menu menu) {
        wikiInfoItem = menu.findItem(R.id.menuItemWikiInfo);
        langInfoButton = (ViewGroup) wikiInfoItem.getActionView().findViewById(R.id.actionbar_wiki_info_button);
        langInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controller.showFavoriteVoiceRecognitionLanguageSetting();
            }});
        TextView tv = (TextView) wikiInfoItem.getActionView().findViewById(R.id.wiki_lang_text);
        controller.getUi().setLangInfoTextView(tv);
        
        shareItem = menu.findItem(R.id.menuItemShare);
        tweetItem = menu.findItem(R.id.menuItemTweet);
        findOnPageItem = menu.findItem(R.id.menuItemFindOnPage);
        // Before Honeycomb, find-on-page starts hidden, but onFullArticleViewShowing still makes
        // it visible.
        if (AndroidUtils.getAndroidVersion() < Build.VERSION_CODES.HONEYCOMB)
            findOnPageItem.setVisible(false);
        expandOrCollapseItem = menu.findItem(R.id.menuItemExpandOrCollapse);
        loadFullArticleItem = menu.findItem(R.id.menuItemLoadFullArticle);
        setInitialized(true);
    }

    public void setLanguageInfoViewVisible(boolean b) {
        // GONE also frees the button's space in the action bar.
        langInfoButton.setVisibility(b ? View.VISIBLE : View.GONE);
    }
    
    public void onFullArticleViewShowing() {
        // In both views, the load-full-article item follows the controller's current answer.
        loadFullArticleItem.setVisible(controller.needsToShowLoadFullArticleMenuItem());
        wikiInfoItem.setVisible(false);
        shareItem.setVisible(true);
        tweetItem.setVisible(true);
        if (findOnPageItem != null)
            findOnPageItem.setVisible(true);
        expandOrCollapseItem.setVisible(true);
        // The expand/collapse title follows the article view's current expansion state.
        setMenuItemExpansionOrCollapse(controller.getUi().getArticleView().getArticleExpansionStatus());
    }

    public void onMainViewShowing() {
        findOnPageItem.setVisible(false);
        shareItem.setVisible(false);
        tweetItem.setVisible(false);
        expandOrCollapseItem.setVisible(false);
        wikiInfoItem.setVisible(true);
        loadFullArticleItem.setVisible(controller.needsToShowLoadFullArticleMenuItem());
    }

    public void setMenuItemExpansionOrCollapse(boolean articleExpansionStatus) {
        // True means the article is expanded, so the item offers collapse all; false offers expand
        // all.
        expandOrCollapseItem.setTitle(articleExpansionStatus ? R.string.collapse_all : R.string.expand_all);
    }

}
