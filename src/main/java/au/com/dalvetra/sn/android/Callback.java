/*
 * Builds the OAuth callback URL once and tells whether a loaded URL is that callback.
 */
package au.com.dalvetra.sn.android;

/**
 * The app's OAuth callback URL, scheme://host/type, where the authorization page hands back.
 */
public class Callback {
	private final String url;

	public Callback(String scheme, String host, String type) {
		url = scheme + "://" + host + "/" + type;
	}

	public boolean matches(String url) {
		// A prefix match, so the callback with its oauth_verifier query still matches.
		return url.startsWith(this.url);
	}

	@Override
	public String toString() {
		return url;
	}
}
