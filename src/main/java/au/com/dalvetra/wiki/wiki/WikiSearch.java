/*
 * Holds one search hit. The title, wiki and plain snippet are fixed at construction, while an HTML
 * form of the snippet can be attached later.
 */
package au.com.dalvetra.wiki.wiki;

import java.io.Serializable;

/**
 * A search hit: a title in a wiki, with a snippet of its text
 */
public class WikiSearch implements Serializable {
	private String title;
	private String domain;
	private String snippet;
	/**
	 * This stays null until setSnippetHtml is called.
	 */
	private String snippetHtml;

	public WikiSearch(String title, String domain, String snippet) {
		this.title = title;
		this.domain = domain;
		this.snippet = snippet;
	}

	public String getTitle() {
		return title;
	}

	public String getDomain() {
		return domain;
	}

	/**
	 * Plain text, never null
	 */
	public String getSnippet() {
		return snippet;
	}

	public String getSnippetHtml() {
		return snippetHtml;
	}

	public void setSnippetHtml(String snippetHtml) {
		this.snippetHtml = snippetHtml;
	}

	@Override
	public String toString() {
		return title;
	}
}
