/*
 * Displays wiki HTML in a WebView with a few additions. Every touch also goes to a pinch detector,
 * which reports each finished pinch to one listener. HTML strings and WikiPage content load
 * against a base URL, with delayed follow-ups that scroll to the top or highlight the source
 * anchor. Back navigation is refused for certain previous entries, and light or dark stylesheets
 * are switched by calling page JavaScript. Subclasses configure settings by overriding init, which
 * every constructor calls.
 */
package au.com.dalvetra.wt.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import au.com.dalvetra.android.AndroidUtils;
import au.com.dalvetra.android.gesture.PinchListener;
import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wt.JavaScriptInterface;
import au.com.dalvetra.wt.R;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Map;

public class WikiWebView extends WebView {

	public static final String LOG_TAG = "WikiWebViewPage";

	public static final int MESSAGE_JUMPING_PAGE = 0x40;

	protected WebViewClient wikiWebViewClient;
	protected WebChromeClient wikiWebChromeClient;

    @SuppressWarnings("unused")
    private JavaScriptInterface jsInterface;

	/**
	 * Only one listener is held: addPinchListener replaces any earlier one, and while it is null
	 * pinches are still detected but not reported.
	 */
	private PinchListener listener;

	// the default onScale keeps the span of the pinch's start, so the factor at its end is the
	// whole pinch's
	private final ScaleGestureDetector pinchDetector = new ScaleGestureDetector(getContext(),
			new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				// Runs once when a pinch ends; the listener receives only the 0 passed first and
				// this factor.
				@Override
				public void onScaleEnd(ScaleGestureDetector detector) {
					if (listener != null) {
						listener.onScaleChanged(0, detector.getScaleFactor());
					}
				}
			});

	private class AnchorHandler extends Handler {

		String url;

		public AnchorHandler(String url) {
			this.url = url;
		}

		@Override
		public void handleMessage (Message msg) {
			super.handleMessage(msg);
		}
	}

	public WikiWebView(Context context) {
		super(context);
		init();
	}

	public WikiWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public WikiWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event, but its result is ignored, so WebView's own scrolling,
		// links and built-in zoom still get the same event.
		pinchDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

    /**
     * Empty hook that runs at the end of every constructor, after field initializers such as
     * pinchDetector; subclasses override it to adjust settings.
     */
    protected void init() {}

	@Override
	public WebViewClient getWebViewClient() {
		return wikiWebViewClient;
	}

	@Override
	public void setWebViewClient(WebViewClient client) {
		wikiWebViewClient = client;
		super.setWebViewClient(client);
	}

	@Override
	public WebChromeClient getWebChromeClient() {
		return wikiWebChromeClient;
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		wikiWebChromeClient = client;
		super.setWebChromeClient(client);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	public void selectAndCopyText() {
		try {
			// getMethod with null parameter types looks up the no-argument method. If the lookup
			// or the call throws for any reason, the stack trace is printed and a left-shift
			// key-down event is dispatched to this view instead.
			Method emulateShiftHeld = WebView.class.getMethod("emulateShiftHeld", null);
			emulateShiftHeld.invoke(this, null);
		} catch (Exception e) {
			e.printStackTrace();
			KeyEvent shiftPressEvent = new KeyEvent(0,0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT,0,0);
			shiftPressEvent.dispatch(this);
		}
	}

	/**
	 * Static, so one value is shared by every WikiWebView; the two-argument loadUrlInAnotherView
	 * and setAssociatedAnchor both write it.
	 */
	private static String associatedAnchor;

	@SuppressWarnings("unused")
	public void loadUrlInAnotherView(String url) {
		Message msg = new Message();
		AnchorHandler handler = new AnchorHandler(url);
		msg.setTarget(handler);
		// requestFocusNodeHref fills the message's data with the focused node's link details and
		// sends it to its target, the AnchorHandler built for url.
		requestFocusNodeHref(msg);
	}

	public void loadUrlInAnotherView(String url, String fromAnchor) {
		associatedAnchor = fromAnchor;
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	@SuppressWarnings("unused")
	public void loadUrlInAnotherView(String url, Map<String, String> additionalHttpHeaders, boolean checkAnchor) {
		// With headers, the URL loads in this view directly; without them, the call goes through
		// the focus-href request of the one-argument overload.
		if (additionalHttpHeaders != null) {
			super.loadUrl(url, additionalHttpHeaders);
		} else {
			loadUrlInAnotherView(url);
		}
	}

	@SuppressLint("NewApi")
    public void loadPage(WikiPage myPage) {
		if (myPage != null) {
			String baseUrl = myPage.getBaseUrl();
			String displayHtml = myPage.getHtml();
			if (displayHtml != null) {
				// Without a base URL, relative links and assets in the HTML resolve against the
				// app's asset folder; the page's own URL is passed as the history URL.
				if (baseUrl == null) {
				    baseUrl = "file:///android_asset/";
                }

				this.loadDataWithBaseURL(baseUrl, displayHtml, "text/html", "UTF-8", (myPage != null ? myPage.getUrl() : null));

				// For did-you-mean pages, the originating anchor text is highlighted. API 16+ uses
				// the asynchronous findAllAsync, and older versions use the blocking findAll. As with
				// the scroll of loadPage(String, boolean), the search is posted 500 ms later, because
				// loadDataWithBaseURL returns before the new content is rendered.
				if (myPage.isDidYouMean()) {
					final String from = myPage.getFromAnchor();
					// new Handler() binds to the calling thread's looper, so for did-you-mean
					// pages loadPage must be called on a looper thread, normally the UI thread.
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							if (AndroidUtils.getAndroidVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
								WikiWebView.this.findAllAsync(from);
							} else {
								WikiWebView.this.findAll(from);
							}
						}
					}, 500);
				} // end of viewing did you means
			}
		}
	}

	@Override
	public boolean canGoBack() {
		// Checks the entry just before the current one. A null, about:blank or api.php URL, or one
		// starting with the file separator, reports no back step even when history has one. Any
		// other URL, or no earlier entry (index -1), defers to WebView; for example, a previous
		// entry of about:blank makes this return false.
		WebBackForwardList history = copyBackForwardList();
		int index = history.getCurrentIndex();
		index--;
		if (index > -1) {
			WebHistoryItem item = history.getItemAtIndex(index);
			String url = item.getOriginalUrl();
			if (url != null && !url.equalsIgnoreCase("about:blank") && !url.contains("api.php") 
					) {
				if (url.startsWith(File.separator)) {
					return false;
				}
			} else {
				return false;
			}
		}
		return super.canGoBack();
	}

    public void loadPage(String html, boolean scrollToTop) {
		if (html != null) {
            loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
            if (scrollToTop) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        WikiWebView.this.scrollTo(0, 0);
                    }
                }, 500);
            }
        }
    }

	@Override
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public boolean onHoverEvent(MotionEvent event) {
		return false;
	}

	public String getAssociatedAnchor() {
		return associatedAnchor;
	}

	public void setAssociatedAnchor(String associateAnchor) {
		this.associatedAnchor = associateAnchor;
	}

	@SuppressLint("NewApi")
	public void setTransparentBackground() {
		setBackgroundColor(Color.TRANSPARENT);
		// The software layer is set only from Honeycomb on; a NoSuchMethodError is logged and the
		// transparent colour stays.
		if (AndroidUtils.getAndroidVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			try {
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			} catch (NoSuchMethodError e) {
				Log.e(LOG_TAG, "Error in setting transparent background");
			}
		}
	}

	public void setText(String abs, boolean modifyHtml) {
		loadPage(abs, true);
	}

  @SuppressLint("NewApi")
  public void enableOverviewMode() {
      if (AndroidUtils.getAndroidVersion() >= Build.VERSION_CODES.ECLAIR_MR1) {
          getSettings().setLoadWithOverviewMode(true);
      }
      getSettings().setUseWideViewPort(true);
  }

  public void enableZoomSupport() {
      getSettings().setSupportZoom(true);
      getSettings().setBuiltInZoomControls(true);
  }

	public void fireThemeChangeScript(int id) {
		if (id == R.style.AppBaseTheme_Light) {
			enableLightTheme();
		} else if (id == R.style.AppBaseTheme_Dark) {
			enableDarkTheme();
		}
	}

    public void enableLightTheme() {
		// Each call runs the page's enableCss with a stylesheet name and a flag, so the loaded
		// page must define enableCss; enableDarkTheme sends the same pair of calls with the names
		// swapped.
		String testScript = "javascript:enableCss('dark.css', true);";
		loadUrl(testScript);
		testScript = "javascript:enableCss('light.css', false);";
		loadUrl(testScript);
	}

	public void enableDarkTheme() {
		String testScript = "javascript:enableCss('light.css', true);";
		loadUrl(testScript);
		testScript = "javascript:enableCss('dark.css', false);";
		loadUrl(testScript);
	}

  public void addPinchListener(PinchListener listener) {
      this.listener = listener;
  }

}
