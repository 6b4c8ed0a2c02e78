/*
 * Routes link taps inside the article WebView: Play Store links leave the app, and other links go
 * first to the controller and otherwise load in the view. After each page finishes loading, it
 * strips inline styles from tables and thumbnails and appends the bundled stylesheet. A one-shot
 * flag, set through setForcedOverrideUrlLoading, lets a caller skip the controller for the next
 * link; the flag goes back to true after that load.
 */
package au.com.dalvetra.wt.web;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import au.com.dalvetra.android.AndroidMarket;
import au.com.dalvetra.wt.Controller;

/**
 * The WebViewClient that will integrate with Controller
 */
public class WikiWebViewClient extends WebViewClient {
    private static final String LOG_TAG = "WikiWebViewClient";
    private Controller controller;
    /**
     * When true, links are offered to controller.processUrl before loading; reads and writes
     * happen under this object's monitor.
     */
    private boolean forcedOverrideUrlLoading;

    public WikiWebViewClient(Controller controller) {
        this.controller = controller;
        forcedOverrideUrlLoading = true;
    }

    /*
     * (non-Javadoc)
     * @see android.webkit.WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, java.lang.String)
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        boolean shouldOverride = true;

        if (AndroidMarket.isMarketUrl(url)) {
            try {
                controller.getContext().startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // No app handles the market link, so the same package is opened through its Google
                // Play web address instead.
                controller.getContext().startActivity(
                        new Intent(Intent.ACTION_VIEW, Uri.parse(
                                AndroidMarket.getGooglePlayHttpUrl(AndroidMarket.getPackageNameFromMarketUrl(url)))));
            }
        } else {
            synchronized (this) {
                if (forcedOverrideUrlLoading) {
                    // process the url directly before loading it into the web view.
                    if (controller.processUrl(url)) {
                        return true;
                    }
                }
            }

            // Reached when the flag is off or the controller declined the URL; the UI is told a
            // full article is loading before the view fetches it.
            controller.getUi().onLoadingFullArticle();

            view.loadUrl(url);
            shouldOverride = false;

            // reset after consuming it, under the same lock as the setter
            setForcedOverrideUrlLoading(true);
        }

        return shouldOverride;
    }

    /**
     * Strips inline styles from tables and thumbnails and injects the local
     * stylesheet once the page has finished loading.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        Log.d(LOG_TAG, "finished loading " + url);

        super.onPageFinished(view, url);

        // Each script runs in order through the page's $ function (jQuery-style selectors); the
        // stylesheet link is appended last, after the inline styles are removed.
        view.loadUrl("javascript:$('table[style]').removeAttr('style');");
        view.loadUrl("javascript:$('td[style]').removeAttr('style');");
        view.loadUrl("javascript:$('tr[style]').removeAttr('style');");
        view.loadUrl("javascript:$('th[style]').removeAttr('style');");
        view.loadUrl("javascript:$('div.thumbinner').removeAttr('style');");
        view.loadUrl("javascript:$('head').append( $('<link rel=\"stylesheet\" type=\"text/css\" />').attr(" +
                "'href', 'file:///android_asset/css/wikipedia.css'))");
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        super.onFormResubmission(view, dontResend, resend);
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    /**
     * Change the forced override url loading mode
     */
    public synchronized void setForcedOverrideUrlLoading(boolean forced) {
        // Pass false just before a link should bypass the controller; only the next non-market
        // link is affected.
        forcedOverrideUrlLoading = forced;
    }
}
