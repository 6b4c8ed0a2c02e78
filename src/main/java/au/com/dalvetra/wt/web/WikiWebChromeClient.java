/*
 * Turns the web view's load progress into one controller message, sent only when loading
 * completes.
 */
package au.com.dalvetra.wt.web;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import au.com.dalvetra.wt.Controller;

/**
 * Tells the controller (message 555) when the article in the view has fully loaded.
 */
public class WikiWebChromeClient extends WebChromeClient {
    private Controller controller;

    public WikiWebChromeClient(Controller controller) {
        this.controller = controller;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        // Progress runs from 0 to 100; every value below 100 is ignored.
        if (progress == 100) {
            controller.sendMessage(555, null);
        }
    }
}
