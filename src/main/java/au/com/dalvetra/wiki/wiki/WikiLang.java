/*
 * Holds three fixed names for one language; they are set only by the constructor.
 */
package au.com.dalvetra.wiki.wiki;

/**
 * A Wikipedia language: its native name, its name in the app's language and the name of its
 * Wikipedia
 */
public class WikiLang {
	private String name;
	private String localName;
	private String siteName;

	public WikiLang(String name, String localName, String siteName) {
		this.name = name;
		this.localName = localName;
		this.siteName = siteName;
	}

	public String getName() {
		return name;
	}

	public String getLocalName() {
		return localName;
	}

	public String getSiteName() {
		return siteName;
	}
}
