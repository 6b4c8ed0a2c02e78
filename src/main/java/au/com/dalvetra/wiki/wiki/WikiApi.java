/*
 * Builds MediaWiki API URLs for the configured wiki and turns the answers into titles, search
 * hits, article JSON, image URLs and featured feeds. Every request goes through get, which turns
 * an IO failure into null; each public method maps that null to its own empty value, such as null,
 * "" or "{}". The one shared instance holds the URL config and, once set, the map of known wikis
 * that limits crosslinks.
 */
package au.com.dalvetra.wiki.wiki;

import au.com.dalvetra.feed.Feed;
import au.com.dalvetra.services.Http;
import au.com.dalvetra.wiki.WikiSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * The requests to the MediaWiki API of the wikis (see WikiApiConfig for where they go)
 */
public class WikiApi {
	/**
	 * The article of a featured feed item is its bold link, its thumbnail the first image
	 */
	private static final Pattern FEED_ARTICLE = Pattern.compile("<b><a href=\"([^\"]*/wiki/[^\"]+)\"");
	/**
	 * Takes the first img src in the item, which may be protocol-relative.
	 */
	private static final Pattern FEED_IMAGE = Pattern.compile("<img [^>]*src=\"([^\"]+)\"");

	private static WikiApi instance;

	private WikiApiConfig apiConfig = new WikiApiConfig();
	/**
	 * Null until setWikipedias; while null, getCrosslink accepts any target language.
	 */
	private Map<String, WikiLang> wikipedias;

	public static synchronized WikiApi getInstance() {
		// Created lazily under the class lock, so concurrent first calls share one instance.
		if (instance == null) {
			instance = new WikiApi();
		}
		return instance;
	}

	public WikiApiConfig getApiConfig() {
		return apiConfig;
	}

	public void setWikipedias(Map<String, WikiLang> wikipedias) {
		this.wikipedias = wikipedias;
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Unreachable in practice, since every Java platform supports UTF-8.
			return s;
		}
	}

	private String apiUrl(String lang, String params) {
		// A null or empty lang falls back to the configured domain.
		return apiConfig.buildApiUrl(lang != null && lang.length() > 0 ? lang : apiConfig.getDomain()) + params;
	}

	/**
	 * The answer, or null when it can't be had
	 */
	private String get(String url) {
		try {
			return Http.get(url);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * The first page of a prop=... answer in JSON
	 */
	private JSONObject getFirstPage(String lang, String params) throws JSONException {
		// redirects=1 makes the API follow redirects, so the page found is the target article.
		String json = get(apiUrl(lang, "action=query&format=json&redirects=1&" + params));
		JSONObject query = json != null ? new JSONObject(json).optJSONObject("query") : null;
		JSONObject pages = query != null ? query.optJSONObject("pages") : null;
		if (pages == null) {
			return null;
		}
		Iterator<String> keys = pages.keys();
		// Pages are keyed by page id; one title gives one entry, and only the first is read.
		return keys.hasNext() ? pages.getJSONObject(keys.next()) : null;
	}

	/**
	 * Titles that start with the query, for the search box
	 */
	public List<WikiSearch> hints(String query, String langCode) throws JSONException {
		String json = get(apiUrl(langCode, "action=opensearch&format=json&namespace=0&limit=10&search=" + encode(query)));
		if (json == null) {
			return null;
		}
		JSONArray answer = new JSONArray(json);
		// opensearch answers [query, titles, descriptions, urls]; descriptions may be absent,
		// giving empty strings.
		JSONArray titles = answer.getJSONArray(1);
		JSONArray descriptions = answer.optJSONArray(2);
		List<WikiSearch> list = new ArrayList<WikiSearch>();
		for (int i = 0; i < titles.length(); i++) {
			list.add(new WikiSearch(titles.getString(i), langCode, descriptions != null ? descriptions.optString(i, "") : ""));
		}
		return list;
	}

	public List<WikiSearch> search(String query, String langCode, int offset) throws JSONException {
		// searchType 1 searches full text; offset pages through 10 hits at a time, e.g. offset 20
		// for the third page.
		return WikiParser.parseJsonSearchResult(getSearchJson(query, langCode, 1, offset, 10), langCode);
	}

	/**
	 * A list=search answer ("{}" when it can't be had)
	 *
	 * @param searchType 1 searches the text, others the titles
	 */
	public String getSearchJson(String query, String targetLang, int searchType, int offset, int limit) {
		String json = get(apiUrl(targetLang, "action=query&list=search&format=json&srnamespace=0&srprop=snippet&srwhat="
				+ (searchType == 1 ? "text" : "title") + "&sroffset=" + offset + "&srlimit=" + limit + "&srsearch="
				+ encode(query)));
		// "{}" lets the caller parse an empty object instead of handling null.
		return json != null ? json : "{}";
	}

	/**
	 * A random article of the current wiki, or null
	 */
	public String getFirstRandomPageName() {
		try {
			// A null lang picks the configured wiki; rnnamespace=0 keeps to articles.
			String json = get(apiUrl(null, "action=query&list=random&format=json&rnnamespace=0&rnlimit=1"));
			return json != null ? new JSONObject(json).getJSONObject("query").getJSONArray("random")
					.getJSONObject(0).getString("title") : null;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * The mobileview answer for sections of an article ("0|1", "all"...), its URL kept as the
	 * page's; "{}" when it can't be had
	 */
	public String getArticleWithMobileView(String title, String sections, WikiPage page, String langCode, String areaCode) {
		String url = apiUrl(langCode, "action=mobileview&format=json&redirect=yes&prop="
				+ encode("text|sections|normalizedtitle|image") + "&sections=" + encode(sections) + "&page=" + encode(title)
				+ ("zh".equals(langCode) && areaCode != null && areaCode.length() > 0 ? "&variant=zh-" + areaCode.toLowerCase() : ""));
		// Set before fetching, so the page keeps the URL even when the request fails.
		page.setUrl(url);
		String json = get(url);
		return json != null ? json : "{}";
	}

	/**
	 * Fetches the lead of an article into the page
	 */
	public void getAbstractWithMobileViewForPage(String title, WikiPage page, String langCode, String areaCode)
			throws JSONException {
		// Asks for section 0 only and passes 1 as the parser's limit, where the full parse passes
		// Integer.MAX_VALUE.
		WikiParser.parseJsonArticleText4MobileView(getArticleWithMobileView(title, "0", page, langCode, areaCode), page, 1);
	}

	/**
	 * The title of the same article in another wiki, or ""; a title that the wiki holds in
	 * another letter case (a recognizer's text) is found through the wiki's search
	 */
	public String getCrosslink(String title, String fromLang, String toLang) {
		// A target outside the known wikis gives "" without a request.
		if (title == null || (wikipedias != null && !wikipedias.containsKey(toLang))) {
			return "";
		}
		try {
			JSONObject page = getFirstPage(fromLang, "prop=langlinks&lllang=" + encode(toLang) + "&titles=" + encode(title));
			// On a missing title, e.g. "paris" where the wiki holds "Paris", the first search hit
			// equal but for letter case is tried instead; with no such hit, the missing page has
			// no links and "" results.
			if (page != null && page.has("missing")) {
				for (WikiSearch found : search(title, fromLang, 0)) {
					// The inequality keeps it from retrying the very title that was missing.
					if (found.getTitle().equalsIgnoreCase(title) && !found.getTitle().equals(title)) {
						return getCrosslink(found.getTitle(), fromLang, toLang);
					}
				}
			}
			JSONArray links = page != null ? page.optJSONArray("langlinks") : null;
			// lllang asks for the one target language, so the first link, under the JSON key "*",
			// is its title.
			return links != null && links.length() > 0 ? links.getJSONObject(0).getString("*") : "";
		} catch (JSONException e) {
			return "";
		}
	}

	/**
	 * The URL of an image file, scaled to the abstract's image width, or null
	 */
	public String getImageUrl(String langCode, String imageFile) {
		try {
			JSONObject page = getFirstPage(langCode, "prop=imageinfo&iiprop=url&iiurlwidth=" + WikiAbstract.imageWidth
					+ "&titles=" + encode("File:" + imageFile));
			JSONArray info = page != null ? page.optJSONArray("imageinfo") : null;
			return info != null ? info.getJSONObject(0).optString("thumburl", info.getJSONObject(0).getString("url")) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * All the language links of an article, as the API's XML (for LangLink.parseLangLinks)
	 */
	public String getLanguageLinks(String title, String baseLang, String targetLang, String targetLang2, boolean all) {
		// Asks for every link (lllimit=max), whatever targets are passed; null when the request
		// fails.
		return get(apiUrl(baseLang, "action=query&prop=langlinks&format=xml&redirects=1&lllimit=max&titles=" + encode(title)));
	}

	/**
	 * The featured articles of a wiki from its RSS feed, unless not modified since the given time
	 * (ms, 0 for any); an empty list when there are none
	 */
	public Feed<WikiPage> getFeaturedFeed(String wikiDomain, long lastModifiedDate) {
		ArrayList<WikiPage> list = new ArrayList<WikiPage>();
		Http http = new Http();
		try {
			// The language is the same domain, so the feed comes in the wiki's own language.
			byte[] rss = http.fetch(apiUrl(wikiDomain, "action=featuredfeed&feed=featured&feedformat=rss&language="
					+ encode(wikiDomain)), lastModifiedDate);
			if (rss == null) {
				// not modified since: no new feed, the stored one stands
				return null;
			}
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new ByteArrayInputStream(rss)));
			NodeList descriptions = doc.getElementsByTagName("description");
			for (int i = 0; i < descriptions.getLength(); i++) {
				// Each RSS item's description is HTML text; items without a bold article link are
				// skipped.
				String html = descriptions.item(i).getTextContent();
				Matcher article = FEED_ARTICLE.matcher(html);
				if (article.find()) {
					WikiPage page = new WikiPage();
					page.setTitle(WikiApiConfig.linkToTitle(article.group(1)));
					page.setLangCode(wikiDomain);
					Matcher image = FEED_IMAGE.matcher(html);
					if (image.find()) {
						String src = image.group(1);
						// A src starting with "//" gains "https:" when SSL is on and "http:"
						// otherwise; full URLs pass unchanged.
						page.setThumbnailLink(src.startsWith("//")
								? (WikiSettings.isSecureConnectionEnabled() ? "https:" : "http:") + src : src);
					}
					list.add(page);
				}
			}
		} catch (Exception e) {
			// the items read so far
		}
		// The feed carries the parsed items with the value http.getLastModified reports after this
		// fetch.
		return new Feed<WikiPage>(list, http.getLastModified());
	}
}
