/*
 * Renders a page's abstract as an HTML card. Static templates, loaded once from streams, are
 * shared by all instances: the page template takes the head and the body, the image template the
 * link, the image URL and the width. The body pairs an optional lead image with either the info
 * block or the abstract, which falls back to the page's notes.
 */
package au.com.dalvetra.wiki.wiki;

import au.com.dalvetra.io.IO;
import au.com.dalvetra.parser.XML;
import au.com.dalvetra.wiki.Constants;

import java.io.IOException;
import java.io.InputStream;

/**
 * The abstract card of a page: template.html filled with the head and the body, the body being
 * the lead image (image_template.html: link, image URL, width) over the abstract
 */
public class WikiAbstract extends WikiPageBase {
	/**
	 * Until loadTemplate, the default simply joins head and body; a loaded template goes through
	 * String.format, so a literal percent sign in it must be written %%.
	 */
	private static String template = "%s%s";
	/**
	 * Empty until loaded, so pages with images get no image header before loadImageTemplate.
	 */
	private static String imageTemplate = "";
	/**
	 * Package-visible because WikiApi asks for thumbnails at this width.
	 */
	static int imageWidth;

	private WikiPage page;
	private boolean withHeaderInfo = true;
	private String infoBlockText;

	public WikiAbstract() {
		this(new WikiPage());
	}

	public WikiAbstract(String title, String abstractText) {
		this(new WikiPage());
		page.setTitle(title);
		page.setAbstract(abstractText);
	}

	public WikiAbstract(WikiPage page) {
		update(page);
	}

	public static void loadTemplate(InputStream is) throws IOException {
		template = new String(IO.readFileIntoBytes(is), "UTF-8");
	}

	public static void loadImageTemplate(InputStream is) throws IOException {
		imageTemplate = new String(IO.readFileIntoBytes(is), "UTF-8");
	}

	public static void setImageWidth(int width) {
		imageWidth = width;
	}

	public void update(WikiPage page) {
		this.page = page;
	}

	public WikiPage getPage() {
		return page;
	}

	@Override
	public String getTitle() {
		return page.getTitle();
	}

	/**
	 * The abstract as HTML, or the page's notes when it has none
	 */
	private String getAbstractHtml() {
		String text = page.getAbstract();
		if (text == null || text.length() == 0) {
			text = page.getNotes();
		}
		return text != null ? text : "";
	}

	/**
	 * The abstract as plain text, to be spoken
	 */
	public String getAbstract() {
		// Tags are stripped before XML.unXMLify2 runs, so "<b>A</b> &amp; B" reaches it as "A
		// &amp; B".
		return XML.unXMLify2(getAbstractHtml().replaceAll("<[^>]*>", ""));
	}

	public void setWithHeaderInfo(boolean withHeaderInfo) {
		this.withHeaderInfo = withHeaderInfo;
	}

	public void setInfoBlockText(String infoBlockText) {
		this.infoBlockText = infoBlockText;
	}

	public String buildPage() {
		return String.format(template, createTitle() + createStyleAndScript(), createHtmlContent());
	}

	@Override
	public String createHtmlContent() {
		String header = "";
		if (page.getFirstImageUrl() != null) {
			String link = page.getOnImageClickLink();
			// Without a click link the image points to "#", which stays on the page.
			header = String.format(imageTemplate, link != null ? link : "#", page.getFirstImageUrl(), imageWidth);
		}
		return createHtmlContent(header, Constants.POSITION_LEFT_STRING, -1);
	}

	/**
	 * The header (when the header info is on) over the info block, or else the abstract, aligned
	 * to the position and at most width pixels wide (-1 for no limit)
	 */
	public String createHtmlContent(String header, String position, int width) {
		// Example: width 300 and position left give the style "text-align: left; max-width:
		// 300px"; a width of -1 or 0 omits the limit.
		return "<div style=\"text-align: " + position + (width > 0 ? "; max-width: " + width + "px" : "") + "\">"
				+ (withHeaderInfo ? header : "") + (infoBlockText != null ? infoBlockText : getAbstractHtml()) + "</div>";
	}
}
