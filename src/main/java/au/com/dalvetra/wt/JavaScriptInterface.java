package au.com.dalvetra.wt;

import android.util.Log;
import android.webkit.JavascriptInterface;

public class JavaScriptInterface {
	public static final String LOG_TAG = "JavaScriptInterface";

	/**
	 * Log the HTML content and its size.
	 * @param html the HTML content
	 */
 	@JavascriptInterface
	public void showHTML(String html) {
		// A null from the page is skipped rather than logged.
		if (html != null) {
			Log.d(LOG_TAG, "HTML content is: " + html + "\nSize:" + html.length() + " bytes");
		}
	}


	/**
	 * Does nothing.
	 * @param fontSize font size value for html
	 */
	@JavascriptInterface
	public void setFontSize(float fontSize) {
	}

	/**
	 * Exposed to page JavaScript; it only logs the two widths it receives.
	 */
	@JavascriptInterface
	public void setContainerSize(int clientWidth, int scrollWidth) {
		Log.e(LOG_TAG, "container size: (" + clientWidth + ", " + scrollWidth + ")");
	}
}
