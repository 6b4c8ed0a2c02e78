/*
 * Runs one parse and makes exactly one callback: onFinishParsing with the filled page, or
 * onParsingError with a message.
 */
package au.com.dalvetra.wiki.wiki;

/**
 * Parses a full article off the UI thread: the page's text when it holds the article already,
 * else all its sections as fetched, then tells the caller
 */
public class ArticleParsingThread extends Thread {
	private ArticleParsingInterface caller;
	private String query;
	private WikiPage page;
	private String langCode;
	private String country;
	private String text;

	public ArticleParsingThread(ArticleParsingInterface caller, String query, WikiPage page, String langCode,
			String country, String text) {
		this.caller = caller;
		this.query = query;
		this.page = page;
		this.langCode = langCode;
		this.country = country;
		this.text = text;
	}

	@Override
	public void run() {
		setName("ArticleParsingThread");
		try {
			// Cached text is reused only when the page is marked full and the text is non-empty; a
			// failed fetch gives "{}".
			String json = page.hasFullText() && text != null && text.length() > 0 ? text
					: WikiApi.getInstance().getArticleWithMobileView(query, "all", page, langCode, country);
			page.setSectionCount(0);
			// No section limit here, unlike the lead-only parse in WikiApi, which passes 1.
			WikiParser.parseJsonArticleText4MobileView(json, page, Integer.MAX_VALUE);
			if (page.countParsedSections() > 0) {
				page.setText(json);
				page.setHasFullText(true);
				caller.onFinishParsing(page);
			} else {
				// An answer without sections, such as "{}", counts as no article.
				caller.onParsingError("No article " + query);
			}
		} catch (Exception e) {
			// The exception's message may be null.
			caller.onParsingError(e.getMessage());
		}
	}
}
