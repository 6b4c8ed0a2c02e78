/*
 * Assembles the page's title, then its style and script, inside the head, and puts its content in
 * the body.
 */
package au.com.dalvetra.wiki.wiki;

/**
 * The HTML document of a full article
 */
public class WikiHtml {
	/**
	 * A section: 1 heading level, 2 section number, 3 heading, 4 body (as the asset section.html)
	 */
	public static String html_section_div = "<div class=\"section\"><h%1$d onclick=\"toggle(%2$d)\">%3$s</h%1$d>"
			+ "<div class=\"section_body\" id=\"s%2$d\">%4$s</div></div>\n";

	public String toHtml(WikiPage page) {
		return "<!DOCTYPE html>\n<html><head>" + page.createTitle() + page.createStyleAndScript() + "</head>\n<body>"
				+ page.createHtmlContent() + "</body></html>";
	}
}
