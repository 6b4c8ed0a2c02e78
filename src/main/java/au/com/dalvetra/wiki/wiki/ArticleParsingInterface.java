/*
 * Receives the outcome of a full-article parse, on the parsing thread.
 */
package au.com.dalvetra.wiki.wiki;

/**
 * Told by ArticleParsingThread how parsing a full article ended
 */
public interface ArticleParsingInterface {
	public void onFinishParsing(WikiPage page);
	public void onParsingError(String msg);
}
