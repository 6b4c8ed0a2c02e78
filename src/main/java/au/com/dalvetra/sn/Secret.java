package au.com.dalvetra.sn;

/**
 * Secret for OAuth, could be API id, app token ... etc.
 * depends on oauth version
 * 
 */

public interface Secret {
	public int getType();

	public void setType(int type);
	
	/**
	 * Type is the network; typeAuth is 1 for a key, 2 for a token.
	 */
	public int getTypeAuth();

	public void setTypeAuth(int typeAuth);

	public String getSecret();

	public void setSecret(String secret);

	public String getToken();

	public void setToken(String token);
	
	public boolean isBlank();
	
	public String buildKey();	
}
