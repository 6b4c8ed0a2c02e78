/*
 * Process-wide registry of the app's networks: one shared instance holds the Twitter client that
 * platform code installs, and lookups by type id return it or null.
 */
package au.com.dalvetra.sn;

import java.util.Collections;
import java.util.Map;

import au.com.dalvetra.sn.twitter.SNTwitter;

/**
 * The social networks of the app, by type id.
 */
public class SocialNetwork {
	/**
	 * Immutable one-entry map from type id to display name, used for dialog titles.
	 */
	public static final Map<Integer, String> SOCIAL_NETWORKS = Collections.singletonMap(SNTwitter.TYPE, "Twitter");

	private static final SocialNetwork instance = new SocialNetwork();

	private SNTwitter twitter;

	public static SocialNetwork getInstance() {
		return instance;
	}

	public void setTwitter(SNTwitter twitter) {
		this.twitter = twitter;
	}

	public SNBase getSocialNetwork(int type) {
		// Any other type, or Twitter before setTwitter, gives null.
		return type == SNTwitter.TYPE ? twitter : null;
	}

	public boolean hasLogedInSocialNetwork(int type) {
		SNBase sn = getSocialNetwork(type);
		return sn != null && sn.isAuthenticated();
	}

	public void getSocialNetworkAuthenticated(int type) throws Exception {
		// Precondition: the type must resolve to an installed network.
		getSocialNetwork(type).authenticate();
	}
}
