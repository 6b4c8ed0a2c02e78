/*
 * Runs the browser half of the Twitter OAuth login. The page from the intent loads in a web view;
 * when it redirects to the shared client's callback, the verifier is pulled out, a waiting screen
 * shows, and authorization completes on a background task. Success goes to the static listener,
 * failure to a toast, and the activity finishes either way.
 */
package au.com.dalvetra.sn.android;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import au.com.dalvetra.sn.R;
import au.com.dalvetra.sn.SocialNetwork;
import au.com.dalvetra.sn.twitter.SNTwitter;

/**
 * Shows the authorization page; when it goes to the app's callback, ends the login there.
 */
public class LoginActivity extends Activity {
	public interface LoginListener {
		void onAppAuthorized(int type);
	}

	/**
	 * Static and shared by all instances; set it before the login starts, and null means no one is
	 * told.
	 */
	public static LoginListener listener;

	static final String EXTRA_URL = "url";

	private SNTwitter twitter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be the same instance whose authenticate opened this page, since it holds the
		// request token that authorize needs.
		twitter = (SNTwitter) SocialNetwork.getInstance().getSocialNetwork(SNTwitter.TYPE);
		setContentView(R.layout.twitter_authorization);
		WebView webView = (WebView) findViewById(R.id.wv_twitter_authorization);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!twitter.getCallback().matches(url))
					return false;
				// A missing parameter yields a null verifier, which is passed on as is.
				logIn(Uri.parse(url).getQueryParameter("oauth_verifier"));
				return true;
			}
		});
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}

	private void logIn(String verifier) {
		setContentView(R.layout.login);
		((ImageView) findViewById(R.id.logo_container)).setImageResource(Resources.getIconResourceId(SNTwitter.TYPE));
		new AsyncTask<String, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(String... verifier) {
				try {
					// Network calls, so they run off the UI thread.
					twitter.authorize(verifier[0]);
					return true;
				} catch (Exception e) {
					Log.e("LoginActivity", "authorization failed", e);
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean authorized) {
				if (!authorized)
					Toast.makeText(LoginActivity.this, R.string.authorization_attempt_failed, Toast.LENGTH_LONG).show();
				else if (listener != null)
					listener.onAppAuthorized(SNTwitter.TYPE);
				finish();
			}
		}.execute(verifier);
	}
}
