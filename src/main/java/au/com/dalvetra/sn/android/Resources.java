/*
 * Maps a social network id to its action icon drawable and picks the light or dark variant for the
 * background.
 */
package au.com.dalvetra.sn.android;

import au.com.dalvetra.sn.R;
import au.com.dalvetra.sn.twitter.SNTwitter;

public class Resources {

	public static int getIconResourceId(int socialNetworkId) {
		// This overload uses the light-background icon.
		return getIconResourceId(socialNetworkId, true);
	}

	public static int getIconResourceId(int socialNetworkId, boolean lightBackground) {
		// For example, id 4 with lightBackground false gives ic_action_google_plus_dark.
		switch (socialNetworkId) {
		case 4: // Google+
			return (lightBackground) ? R.drawable.ic_action_google_plus_light : R.drawable.ic_action_google_plus_dark;
		case 2: // Facebook
			return (lightBackground) ? R.drawable.ic_action_facebook_light : R.drawable.ic_action_facebook_dark;
		case SNTwitter.TYPE:
			return (lightBackground) ? R.drawable.ic_action_twitter_light : R.drawable.ic_action_twitter_dark;
		}
		
		// Any id other than 4, 2 or the Twitter type reaches this line, so -1 marks an unknown
		// network.
		return -1;
	}
}
