/*
 * Callback that is given the id of the social network that finished logging out.
 */
package au.com.dalvetra.sn;

public interface SocialNetworkListener {
	public void onLogoutFinished(int socialNetworkLoggedOut);
}
