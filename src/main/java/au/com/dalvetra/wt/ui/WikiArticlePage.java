/*
 * Wraps the full-article web view with a progress bar, loads pages and URLs into it and tracks
 * whether the article's sections are all expanded. onFinishInflate must run before the loading
 * methods because it creates the web view and registers a JavaScript bridge named articleStatus.
 * Page script calls setArticleExpansionStatus through that bridge to update expandedAll, which
 * expandOrCollapsePage reads to request the opposite state. setupComponents attaches the web
 * clients, and loadUrl relies on it because it casts the current client.
 */
package au.com.dalvetra.wt.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import au.com.dalvetra.android.AndroidUtils;
import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.R;
import au.com.dalvetra.wt.web.WikiWebChromeClient;
import au.com.dalvetra.wt.web.WikiWebViewClient;

public class WikiArticlePage extends ViewContainerWithProgressBar {
    private Controller controller;
    private WikiWebViewClient webViewClient;
    private WikiWebViewArticle wvArticle;
    /**
     * Volatile because the JavaScript bridge writes it on a WebView background thread, while
     * UI-thread methods read it.
     */
    private volatile boolean expandedAll;

    public WikiArticlePage(Context context) {
        super(context);
        init();
    }

    public WikiArticlePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public WikiArticlePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Initialize expanded state when constructor called
     */
    private void init() {
        resetExpandedAll();
    }

    protected void onFinishInflate() {
        super.onFinishInflate();

        this.hideProgressBar();
        this.addContentView(R.layout.article_content);
        wvArticle = (WikiWebViewArticle) findViewById(R.id.wv_full_article);
        wvArticle.enableZoomSupport();
        wvArticle.addJavascriptInterface(new JavaScriptInterface(), "articleStatus");

        if (AndroidUtils.getAndroidVersion() >= Build.VERSION_CODES.ECLAIR_MR1) {
            wvArticle.getSettings().setLoadWithOverviewMode(true);
        }
    }

    public void setController(Controller c) {
        controller = c;
    }

    /**
     * Clears the expansion flag before loading, so a new page counts as collapsed until its script
     * reports otherwise.
     */
    public void displayArticle(WikiPage page) {
        resetExpandedAll();
        wvArticle.loadPage(page);
    }

    public void setupComponents(Controller controller) {
        this.controller = controller;

        WikiWebChromeClient wvcc = new WikiWebChromeClient(controller);
        wvArticle.setWebChromeClient(wvcc);

        webViewClient = new WikiWebViewClient(controller);
        wvArticle.setWebViewClient(webViewClient);
    }

    public boolean canGoBack() {
        return wvArticle.canGoBack();
    }

    public void goBack() {
        wvArticle.goBack();
    }

    /**
     * Turns off the client's forced override and marks the controller state as loading before the
     * load starts.
     */
    public void loadUrl(String url) {
        ((WikiWebViewClient) wvArticle.getWebViewClient()).setForcedOverrideUrlLoading(false);
        controller.getState().setLoading(true);

        wvArticle.loadUrl(url);
    }

    @SuppressLint("NewApi")
    public void invokeFindOnPage() {
        if (!expandedAll) {
            expandOrCollapsePage();
        }

        post(new Runnable() {
            @Override
            public void run() {
                wvArticle.showFindDialog(null, true);
            }
        });
    }

    public void expandOrCollapsePage() {
        // Asks page script for the opposite of the current flag, for example
        // expandOrCollapse(true) when expandedAll is false; the flag itself changes only when the
        // script calls back.
        wvArticle.loadUrl("javascript:expandOrCollapse(" + (!expandedAll) + ");");
    }

    public boolean getArticleExpansionStatus() {
        return expandedAll;
    }

    public void resetExpandedAll() {
        expandedAll = false;
    }

    /**
     * This class is for callbacks used in JavaScripts that functions on
     * activities
     *
     */
    private class JavaScriptInterface {
        @JavascriptInterface
        public void setArticleExpansionStatus(boolean exp) {
            expandedAll = exp;
        }
    }
}
