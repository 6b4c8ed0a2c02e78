/*
 * Builds site, API, main-page and article URLs from a language code, and turns links back into a
 * language and a title. Every URL goes through buildSiteUrl, which reads the SSL flag and host
 * from WikiSettings on each call, so a settings change shows up in the next URL built.
 */
package au.com.dalvetra.wiki.wiki;

import au.com.dalvetra.utils.UrlCode;
import au.com.dalvetra.web.UrlUtils;
import au.com.dalvetra.wiki.WikiSettings;

import java.io.UnsupportedEncodingException;

/**
 * The URLs of the wikis: {lang}.wikipedia.org and {lang}.m.wikipedia.org, or every wiki under
 * /{lang}/ of the host that WikiSettings names; https when SSL is on. It holds the current wiki.
 */
public class WikiApiConfig {
	/**
	 * The leading dot lets the suffix both complete a host and match one.
	 */
	private static final String WIKIPEDIA_HOST = ".wikipedia.org";

	private String domain = "en";

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	String buildSiteUrl(String lang, boolean mobile) {
		String scheme = WikiSettings.isSecureConnectionEnabled() ? "https://" : "http://";
		String host = WikiSettings.getHost();
		return host != null ? scheme + host + "/" + lang : scheme + lang + (mobile ? ".m" : "") + WIKIPEDIA_HOST;
	}

	String buildApiUrl(String lang) {
		return buildSiteUrl(lang, false) + "/w/api.php?";
	}

	public String buildMobileMainPageUrl() {
		return buildSiteUrl(domain, true) + "/wiki/Main_Page";
	}

	/**
	 * Only spaces are changed, so "New York" gives ".../wiki/New_York". The title must not be
	 * null.
	 */
	public String buildWikipediaUrlWithTitle(String domain, String title) {
		return buildSiteUrl(domain, false) + "/wiki/" + title.replace(' ', '_');
	}

	public static boolean isWikipediaDomain(String host) {
		String wikiHost = WikiSettings.getHost();
		// The port is cut from the configured host, so a setting of "H:8080" matches the host "H".
		return host.endsWith(WIKIPEDIA_HOST) || (wikiHost != null && wikiHost.split(":")[0].equals(host));
	}

	/**
	 * The wiki of a host: "en.m.wikipedia.org" gives "en"; the host of WikiSettings, which names
	 * no wiki, the current one
	 */
	public static String linkToDomain(String host) {
		return host.endsWith(WIKIPEDIA_HOST) ? UrlUtils.extractDomain(host)
				: WikiApi.getInstance().getApiConfig().getDomain();
	}

	/**
	 * The title of a link to an article (".../wiki/Title#anchor"), or ""
	 */
	public static String linkToTitle(String url) {
		int pos = url.indexOf("/wiki/");
		if (pos == -1) {
			return "";
		}
		// Six is the length of "/wiki/". The regex drops everything from the first '#' or '?', so
		// ".../wiki/Main_Page#Top" gives "Main_Page".
		String title = url.substring(pos + 6).replaceAll("[#?].*", "");
		try {
			title = new String(UrlCode.decode(title.getBytes("UTF-8")), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always there
		}
		// This reverses buildWikipediaUrlWithTitle, so "Main_Page" becomes "Main Page".
		return title.replace('_', ' ');
	}
}
