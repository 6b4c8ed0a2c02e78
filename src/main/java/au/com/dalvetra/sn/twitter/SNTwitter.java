/*
 * Implements the Twitter network over twitter4j. The constructor points a TwitterFactory at the
 * configured base URL; authenticate gets a request token for the callback and hands the
 * authorization URL to the platform through openAuthorizationPage, and authorize later trades the
 * verifier for an access token and the user's profile, which setUser records. Sharing and
 * following build a fresh client from the stored token each time. authenticate and authorize must
 * run in that order on the same instance, since the pending login and request token live in its
 * fields.
 */
package au.com.dalvetra.sn.twitter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Base64;

import twitter4j.StatusUpdate;
import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

import au.com.dalvetra.services.Http;
import au.com.dalvetra.sn.Message;
import au.com.dalvetra.sn.SNBase;
import au.com.dalvetra.sn.StoredSecrets;
import au.com.dalvetra.sn.android.Callback;

/**
 * Twitter through twitter4j; its API and OAuth pages are under the setting (system property)
 * sn.twitter.url.
 */
public abstract class SNTwitter extends SNBase {
	public static final int TYPE = 1;

	private final TwitterFactory factory;
	private final String authorizationUrl;
	private final String appAccount;
	private Callback callback;
	private Twitter login;
	private RequestToken requestToken;

	protected SNTwitter(StoredSecrets secrets, String key, String keySecret, String appAccount) {
		super(TYPE, secrets);
		// The base must end with a slash, as the REST and OAuth paths are appended to it.
		String url = System.getProperty("sn.twitter.url", "https://api.twitter.com/");
		factory = new TwitterFactory(new ConfigurationBuilder().setOAuthConsumerKey(key)
				.setOAuthConsumerSecret(keySecret).setRestBaseURL(url + "1.1/")
				.setOAuthRequestTokenURL(url + "oauth/request_token").setOAuthAccessTokenURL(url + "oauth/access_token")
				.build());
		// RequestToken.getAuthorizationURL reads twitter4j's global configuration, not this one
		authorizationUrl = url + "oauth/authorize?oauth_token=";
		this.appAccount = appAccount;
	}

	public String getTypeString() {
		return "twitter";
	}

	public Callback getCallback() {
		return callback;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void authenticate() throws TwitterException {
		login = factory.getInstance();
		// setCallback must come first; the callback URL is where the authorization page returns
		// the verifier.
		requestToken = login.getOAuthRequestToken(callback.toString());
		openAuthorizationPage(authorizationUrl + requestToken.getToken());
	}

	protected abstract void openAuthorizationPage(String url);

	/**
	 * Ends the login with the verifier that the authorization page handed to the callback.
	 */
	public void authorize(String verifier) throws TwitterException {
		AccessToken token = login.getOAuthAccessToken(requestToken, verifier);
		// Reads the profile of the user who just authorized, with the new access token.
		User user = login.verifyCredentials();
		String image = "";
		try {
			image = Base64.getEncoder().encodeToString(new Http().fetch(user.getProfileImageURL(), 0));
		} catch (IOException e) {
			// the profile shows without a picture
		}
		setUser(token.getToken(), token.getTokenSecret(), new UserInfo(user.getName(), user.getScreenName(), image));
	}

	private Twitter twitter() {
		// A new client per call, built from the user's stored token pair.
		return factory.getInstance(new AccessToken(secret.getToken().getToken(), secret.getToken().getSecret()));
	}

	@Override
	public void share(Message message) throws Exception {
		StatusUpdate update = new StatusUpdate(message.getText());
		if (message.getImageUrl() != null)
			update.media("image", new ByteArrayInputStream(new Http().fetch(message.getImageUrl(), 0)));
		twitter().updateStatus(update);
	}

	@Override
	public void addPeopleInNetwork() throws TwitterException {
		// Makes the logged-in user follow the app's own account.
		twitter().createFriendship(appAccount);
	}
}
