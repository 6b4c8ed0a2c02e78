/*
 * Holds one network's secret and token pair, identified by the network type and the auth kind, and
 * derives from them the key a store files it under. Both strings start null, so a fresh object is
 * blank until it is loaded or set.
 */
package au.com.dalvetra.sn;

/**
 * A secret and its token for one network; typeAuth 1 is the app's key, 2 the user's token.
 */
public class SecretBase implements Secret {
	private int type;
	private int typeAuth;
	private String secret;
	private String token;

	public SecretBase(int type, int typeAuth) {
		this.type = type;
		this.typeAuth = typeAuth;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getTypeAuth() {
		return typeAuth;
	}

	public void setTypeAuth(int typeAuth) {
		this.typeAuth = typeAuth;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public boolean isBlank() {
		// A pair counts only when both parts are present; one non-empty half still reads as blank.
		return token == null || token.length() == 0 || secret == null || secret.length() == 0;
	}

	/**
	 * The key the secret is stored under, e.g. "sn1.2" for the Twitter token.
	 */
	public String buildKey() {
		return "sn" + type + "." + typeAuth;
	}
}
