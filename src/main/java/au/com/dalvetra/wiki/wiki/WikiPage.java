/*
 * Holds one article as it moves from fetch to display. WikiParser fills the title, sections and
 * image; loadAbstract then turns the sections into abstract text; createHtmlContent turns the same
 * sections into the body that WikiHtml wraps. Sections must be parsed before loadAbstract or
 * createHtmlContent are called, or both see an empty list. The text format decides whether the
 * sections are used at all or the stored text is returned as it is.
 */
package au.com.dalvetra.wiki.wiki;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An article of a wiki: the request that asked for it, its parsed sections (section 0 is the
 * lead), the abstract taken from them, its lead image, language links and the HTML built for it
 */
public class WikiPage extends WikiPageBase implements Serializable {
	/**
	 * Below this length the abstract takes the text of the following sections too
	 */
	private static final int MIN_ABSTRACT_LENGTH = 300;
	/**
	 * DOTALL lets a paragraph span several lines, and the lazy match stops each one at its own
	 * closing tag.
	 */
	private static final Pattern PARAGRAPH = Pattern.compile("<p>(.*?)</p>", Pattern.DOTALL);

	/**
	 * The class must be Serializable because the serializable page holds these in its list. A null
	 * line marks a section with no heading, such as the lead.
	 */
	private static class Section implements Serializable {
		int level;
		String line;
		String text;

		Section(int level, String line, String text) {
			this.level = level;
			this.line = line;
			this.text = text;
		}
	}

	private String title;
	private String langCode = "";
	private String fromAnchor;
	private Request request;
	private WikiPage xPage;
	private String url;
	private String baseUrl;
	private String html;
	private boolean didYouMean;
	private String redirectFrom;
	/**
	 * The list order is the display order, and each index becomes the section number used in the
	 * toggle ids.
	 */
	private ArrayList<Section> sections = new ArrayList<Section>();
	private int sectionCount;
	private String abstractText;
	private String text;
	private int textFormat;
	private boolean fullText;
	private String notes;
	private String firstImageName;
	private String firstImageUrl;
	private String onImageClickLink;
	private ArrayList<PageLang> langs = new ArrayList<PageLang>();
	private String thumbnailLink;
	private byte[] imgBytes;

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLangCode() {
		return langCode;
	}

	public void setLangCode(String langCode) {
		this.langCode = langCode;
	}

	public String getFromAnchor() {
		return fromAnchor;
	}

	public void setFromAnchor(String fromAnchor) {
		this.fromAnchor = fromAnchor;
	}

	public Request getRequest() {
		return request;
	}

	public void setRequest(Request request) {
		this.request = request;
	}

	/**
	 * The same article in the other wiki of a crosslink search
	 */
	public void setXPage(WikiPage xPage) {
		this.xPage = xPage;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public boolean isDidYouMean() {
		return didYouMean;
	}

	public void setDidYouMean(boolean didYouMean) {
		this.didYouMean = didYouMean;
	}

	public String getRedirectFrom() {
		return redirectFrom;
	}

	public void setRedirectFrom(String redirectFrom) {
		this.redirectFrom = redirectFrom;
	}

	public void addSection(int level, String line, String text) {
		sections.add(new Section(level, line, text));
	}

	public void clearSections() {
		sections.clear();
	}

	public int countParsedSections() {
		return sectionCount;
	}

	public void setSectionCount(int sectionCount) {
		this.sectionCount = sectionCount;
	}

	/**
	 * The abstract is the text of the lead's paragraphs (its infobox and tables left out),
	 * followed by the next sections' while it is too short
	 */
	public void loadAbstract() {
		StringBuilder sb = new StringBuilder();
		// The length is checked only before a section is started, so a whole section's paragraphs
		// are appended. For example, a lead of 120 characters is followed by a section of 400,
		// which gives 521 with the joining space, and then the loop stops.
		for (int i = 0; i < sections.size() && sb.length() < MIN_ABSTRACT_LENGTH; i++) {
			Matcher m = PARAGRAPH.matcher(sections.get(i).text);
			while (m.find()) {
				// Inline tags are stripped and runs of whitespace collapsed to one space. Empty
				// paragraphs are skipped so that no double spaces appear.
				String paragraph = m.group(1).replaceAll("<[^>]*>", "").replaceAll("\\s+", " ").trim();
				if (paragraph.length() > 0) {
					sb.append(sb.length() > 0 ? " " : "").append(paragraph);
				}
			}
		}
		// With no paragraphs the result is "", not null.
		abstractText = sb.toString();
	}

	public boolean isAbstractLongEnough() {
		// This stays false until loadAbstract or setAbstract has run.
		return abstractText != null && abstractText.length() >= MIN_ABSTRACT_LENGTH;
	}

	public String getAbstract() {
		return abstractText;
	}

	public void setAbstract(String abstractText) {
		this.abstractText = abstractText;
	}

	/**
	 * The article as fetched (mobileview JSON) when the format is 0, ready HTML when it is 2
	 */
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getTextFormat() {
		return textFormat;
	}

	public void setTextFormat(int textFormat) {
		this.textFormat = textFormat;
	}

	public boolean hasFullText() {
		return fullText;
	}

	public void setHasFullText(boolean fullText) {
		this.fullText = fullText;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public boolean hasImage() {
		// Only the name is checked, because WikiParser sets the name and leaves the URL null.
		return firstImageName != null;
	}

	public String getFirstImageName() {
		return firstImageName;
	}

	public String getFirstImageUrl() {
		return firstImageUrl;
	}

	public void setImageUrl(String imageName, String imageUrl) {
		this.firstImageName = imageName;
		this.firstImageUrl = imageUrl;
	}

	public String getOnImageClickLink() {
		return onImageClickLink;
	}

	public void setOnImageClickLink(String onImageClickLink) {
		this.onImageClickLink = onImageClickLink;
	}

	public ArrayList<PageLang> getLangs() {
		return langs;
	}

	public void setLangLinks(ArrayList<PageLang> langs) {
		this.langs = langs;
	}

	public boolean hasOtherLanguages() {
		return langs.size() > 0;
	}

	public String getThumbnailLink() {
		return thumbnailLink;
	}

	public void setThumbnailLink(String thumbnailLink) {
		this.thumbnailLink = thumbnailLink;
	}

	public byte[] getImgBytes() {
		return imgBytes;
	}

	public void setImgBytes(byte[] imgBytes) {
		this.imgBytes = imgBytes;
	}

	/**
	 * A key of the page that stays the same across runs
	 */
	public int toId() {
		// String.hashCode is defined by the language from the characters alone, which keeps the
		// key stable between runs. Two different titles can still share a key, and a null title
		// gives 0.
		return title != null ? title.hashCode() : 0;
	}

	/**
	 * The article's body: the lead, then each section collapsed under its heading
	 * (WikiHtml.html_section_div); ready HTML as it is
	 */
	@Override
	public String createHtmlContent() {
		// Any non-zero format returns the stored text without using the sections.
		if (textFormat != 0) {
			return text;
		}
		StringBuilder sb = new StringBuilder("<h1>" + (title != null ? title : "") + "</h1>\n");
		for (int i = 0; i < sections.size(); i++) {
			Section section = sections.get(i);
			// A section with no heading line is appended bare and is not collapsible.
			if (section.line == null) {
				sb.append(section.text);
			} else {
				// At level 2, index 3 and line "History", this gives an h2 that calls toggle(3)
				// and a body div with id "s3".
				sb.append(String.format(WikiHtml.html_section_div, section.level, i, section.line, section.text));
			}
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return title;
	}
}
