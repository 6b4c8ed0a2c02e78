/*
 * Callback for a share's outcome, where success also receives a message.
 */
package au.com.dalvetra.sn;

public interface OnShareToSocialNetworkListener {
	void onShareToSocialNetworkError();
	void onShareToSocialNetworkSuccessfully(String message);
}
