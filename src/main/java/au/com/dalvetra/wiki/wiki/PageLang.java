/*
 * Pairs a language code with the article's title in that language's wiki.
 */
package au.com.dalvetra.wiki.wiki;

import java.io.Serializable;

/**
 * A language link: the same article's title in another wiki
 */
public class PageLang implements Serializable {
	private String lang;
	private String title;

	public PageLang(String lang, String title) {
		this.lang = lang;
		this.title = title;
	}

	/**
	 * The language code, shown before the title
	 */
	public String getLang() {
		return lang;
	}

	/**
	 * The wiki domain to load the title from
	 */
	public String getLangCode() {
		// Returns the same field as getLang; the two differ only in intended use.
		return lang;
	}

	public String getTitle() {
		return title;
	}
}
