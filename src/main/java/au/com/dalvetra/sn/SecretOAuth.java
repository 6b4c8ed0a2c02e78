/*
 * Pairs two SecretBase entries of the same network type: a key with auth type 1 and a token with
 * auth type 2.
 */
package au.com.dalvetra.sn;

public class SecretOAuth {
	private SecretBase id;
	private SecretBase token;
	
	public SecretOAuth(int type) {
		// auth type 2: token, auth type 1: key
		setToken(new SecretBase(type, 2));
		setId(new SecretBase(type, 1));
	}
	
	public SecretBase getId() {
		return id;
	}

	public void setId(SecretBase id) {
		this.id = id;
	}

	public SecretBase getToken() {
		return token;
	}

	public void setToken(SecretBase token) {
		this.token = token;
	}
	
	/**
	 * Blankness is judged by the token alone, so a filled key with an empty token still counts as
	 * blank.
	 */
	public boolean isBlank() {
		return token.isBlank();
	}
	
}
