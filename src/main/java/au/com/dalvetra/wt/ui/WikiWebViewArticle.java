/*
 * Article variant of WikiWebView whose init turns on JavaScript, DOM storage and the app cache,
 * and makes loads prefer cached content, going to the network only when nothing is cached.
 */
package au.com.dalvetra.wt.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;

public class WikiWebViewArticle extends WikiWebView {

	public WikiWebViewArticle(Context context) {
		super(context);
    // The base constructor has already run this override, so these settings are applied twice.
    init();
	}

	public WikiWebViewArticle(Context context, AttributeSet attrs) {
		super(context, attrs);
    init();
	}

	public WikiWebViewArticle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
    init();
	}

	@Override
	@SuppressLint("SetJavaScriptEnabled")
  protected void init() {
    super.init();
    getSettings().setJavaScriptEnabled(true);
    getSettings().setDomStorageEnabled(true);
    getSettings().setAppCacheEnabled(true);
    getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
  }


}
