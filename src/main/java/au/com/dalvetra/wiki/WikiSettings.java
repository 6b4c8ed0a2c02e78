/*
 * Holds two static settings read by the wiki request code: whether to use SSL, on by default, and
 * an optional host override.
 */
package au.com.dalvetra.wiki;

/**
 * Process-wide settings of the wiki engine: SSL and the host that serves the wikis.
 */
public class WikiSettings {
	/**
	 * Plain statics without synchronisation; set them before requests start.
	 */
	private static boolean secureConnection = true;
	/**
	 * host[:port] that serves every wiki under /{lang}/, or null for Wikipedia's own hosts
	 */
	private static String host;

	public static void enableSecureConnection(boolean enabled) {
		secureConnection = enabled;
	}

	public static boolean isSecureConnectionEnabled() {
		return secureConnection;
	}

	public static void setHost(String wikiHost) {
		host = wikiHost;
	}

	public static String getHost() {
		return host;
	}
}
