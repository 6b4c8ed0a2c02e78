/*
 * Builds tweet text for a wiki article. Room for the inherited signature is reserved first, then a
 * hashtag from prefix, the abstract and the article URL are added, with the URL shortened whenever
 * the shortener returns a result.
 */
package au.com.dalvetra.wt.web;

import au.com.dalvetra.sn.shortener.GooGl;
import au.com.dalvetra.sn.twitter.Tweet;
import au.com.dalvetra.wiki.wiki.WikiApi;

public class Wiki2Tweet extends Tweet {

	public Wiki2Tweet(String domain, String prefix, String title, String abs) {
		super();
		preOccupy(signature.length());
		buffer.append("#" + prefix + ": ");
		appendAbstract(abs);
		appendWikiUrl(domain, title);
	}

	private void appendAbstract(String abs) {
		buffer.append(abs);
	}

	public void appendWikiUrl(String domain, String title) {
		// Whitespace becomes underscores, so Sydney Opera House gives Sydney_Opera_House.
		String wikiUrl = WikiApi.getInstance().getApiConfig().buildWikipediaUrlWithTitle(domain, title.replaceAll("\\s", "_"));
		String shortUrlAlt = GooGl.getShortenedUrl(wikiUrl);
		if (shortUrlAlt != null) {
			wikiUrl = shortUrlAlt;
		} // end of shortened api call
		appendUrl(wikiUrl, true, title.length());
		
	}

}
