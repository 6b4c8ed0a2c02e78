/*
 * Base of one social network's client. The constructor makes the OAuth secret for the type and
 * loads the saved token into it, so a previous login counts at once for isAuthenticated; setUser
 * saves a new token, caches the profile and hands it to storeUserInfo, and logout clears both and
 * tells the listener.
 */
package au.com.dalvetra.sn;

/**
 * One social network: its login, the signed-in user and what can be done there.
 */
public abstract class SNBase {
	protected final int type;
	protected final StoredSecrets secrets;
	protected final SecretOAuth secret;
	protected SocialNetworkListener listener;
	protected UserInfo userInfo;

	/**
	 * The signed-in user as shown in the drawer; the image is base64, "" when there is none.
	 */
	public static class UserInfo {
		private final String alias;
		private final String name;
		private final String base64EncodedImage;

		public UserInfo(String alias, String name, String base64EncodedImage) {
			this.alias = alias;
			this.name = name;
			this.base64EncodedImage = base64EncodedImage;
		}

		public String getBase64EncodedImage() {
			return base64EncodedImage;
		}
	}

	protected SNBase(int type, StoredSecrets secrets) {
		this.type = type;
		this.secrets = secrets;
		secret = new SecretOAuth(type);
		secrets.load(secret.getToken());
	}

	public int getType() {
		return type;
	}

	public void setListener(SocialNetworkListener listener) {
		this.listener = listener;
	}

	public boolean isAuthenticated() {
		return !secret.isBlank();
	}

	public boolean hasCachedInfo() {
		return userInfo != null;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public String getUserAlias() {
		// Throws NullPointerException while no profile is cached; check hasCachedInfo first.
		return userInfo.alias;
	}

	public String getUserName() {
		return userInfo.name;
	}

	/**
	 * Keeps the user's token and profile, or clears both when token is null.
	 */
	protected void setUser(String token, String tokenSecret, UserInfo userInfo) {
		secret.getToken().setToken(token);
		secret.getToken().setSecret(tokenSecret);
		// Token and secret are set before saving, so storage gets the new pair, or nulls on
		// logout.
		secrets.save(secret.getToken());
		this.userInfo = userInfo;
		// Runs after the field is set, so subclasses store the new profile or its absence.
		storeUserInfo();
	}

	public void logout() {
		setUser(null, null, null);
		// The listener is optional.
		if (listener != null)
			listener.onLogoutFinished(type);
	}

	protected abstract void storeUserInfo();

	/**
	 * Starts the login; it ends on the network's authorization page.
	 */
	public abstract void authenticate() throws Exception;

	public abstract void share(Message message) throws Exception;

	/**
	 * Adds the app's own account to the user's network.
	 */
	public abstract void addPeopleInNetwork() throws Exception;
}
