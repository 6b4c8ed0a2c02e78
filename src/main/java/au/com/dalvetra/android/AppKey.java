/*
 * Holds the public key as process-wide static state set from outside; getSALT returns the shared
 * array itself, not a copy.
 */
package au.com.dalvetra.android;

/**
 * The app's licence key, as its resources give it. No salt is shipped: it stays all zeros.
 */
public class AppKey {

	private static final byte[] SALT = new byte[20];

	private static String publicKey;

	public static void setPublicKey(String key) {
		publicKey = key;
	}

	public static String getPublicKey() {
		return publicKey;
	}

	public static byte[] getSALT() {
		return SALT;
	}
}
