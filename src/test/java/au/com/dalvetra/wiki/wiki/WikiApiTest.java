package au.com.dalvetra.wiki.wiki;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import au.com.dalvetra.feed.Feed;
import au.com.dalvetra.services.Http;
import au.com.dalvetra.stubs.WikipediaStandIn;
import au.com.dalvetra.wiki.ResourceWiki;
import au.com.dalvetra.wiki.WikiSettings;
import au.com.dalvetra.wiki.wiki.api.LangLink;

import java.io.FileInputStream;
import java.io.ObjectOutputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class WikiApiTest {
	private static WikipediaStandIn standIn;
	private static Map<String, WikiLang> wikipedias;
	private final WikiApi api = WikiApi.getInstance();

	@BeforeClass
	public static void startStandIn() throws Exception {
		standIn = new WikipediaStandIn();
		WikiSettings.setHost(standIn.start());
		WikiSettings.enableSecureConnection(false);
		ResourceWiki resources = new ResourceWiki() {
			@Override
			public String getString(int id) {
				return null;
			}
		};
		resources.initialize();
		wikipedias = resources.getWikipedias();
		WikiApi.getInstance().setWikipedias(wikipedias);
	}

	@AfterClass
	public static void stopStandIn() {
		standIn.stop();
		WikiSettings.setHost(null);
	}

	private static String asset(String name) throws Exception {
		return new String(Files.readAllBytes(Paths.get("src/main/assets", name)), "UTF-8");
	}

	private static List<String> titles(List<?> items) {
		List<String> titles = new ArrayList<String>();
		for (Object item : items) {
			titles.add(item instanceof PageLang ? ((PageLang) item).getLang() + ":" + ((PageLang) item).getTitle() : item.toString());
		}
		return titles;
	}

	private WikiPage load(String title) throws Exception {
		WikiPage page = new WikiPage();
		page.setTitle(title);
		WikiParser.parseJsonArticleText4MobileView(api.getArticleWithMobileView(title, "0|1", page, "en", ""), page, 2);
		return page;
	}

	@Test
	public void queryGivesTheLeadAndFirstSectionTitleImageAndAbstract() throws Exception {
		WikiPage page = load("Francis_Bacon");
		assertEquals(2, page.countParsedSections());
		assertEquals("Francis Bacon", page.getTitle());
		assertNull(page.getRedirectFrom());
		page.loadAbstract();
		assertTrue(page.getAbstract(), page.getAbstract().startsWith("Francis Bacon (1561–1626) was an English philosopher"));
		assertTrue(page.isAbstractLongEnough());

		String imageUrl = api.getImageUrl("en", page.getFirstImageName());
		byte[] png = new Http().fetch(imageUrl, 0);
		assertArrayEquals("PNG".getBytes(), Arrays.copyOfRange(png, 1, 4));

		WikiPage redirected = load("Lord Verulam");
		assertEquals("Francis Bacon", redirected.getTitle());
		assertEquals("Lord Verulam", redirected.getRedirectFrom());

		WikiPage missing = load("No such article");
		assertEquals(0, missing.countParsedSections());
		assertEquals("No such article", missing.getTitle());
	}

	@Test
	public void hintsAndSearchListTheMatchingTitles() throws Exception {
		assertEquals(Arrays.asList("Francis Bacon"), titles(api.hints("fra", "en")));
		List<WikiSearch> hits = api.search("empiric", "en", 0);
		assertEquals(Arrays.asList("Francis Bacon", "Empiricism"), titles(hits));
		assertTrue(hits.get(0).getSnippet(), hits.get(0).getSnippet().contains("father of empiricism"));
		assertEquals(1, WikiParser.parseJsonSearchResult(api.getSearchJson("empiric", "en", 1, 1, 10), "en").size());
		assertEquals(0, WikiParser.parseJsonSearchResult("{}", "en").size());
	}

	@Test
	public void languageLinksParseFromJsonAndXml() throws Exception {
		assertEquals("Wissen", api.getCrosslink("Knowledge", "en", "de"));
		assertEquals("Knowledge", api.getCrosslink("Wissen", "de", "en"));
		assertEquals("", api.getCrosslink("Knowledge", "en", "fr"));
		assertEquals("", api.getCrosslink(null, "en", "de"));

		String xml = api.getLanguageLinks("Lord Verulam", "en", "fr", "fr", true);
		assertEquals(Arrays.asList("fr:Francis Bacon", "de:Francis Bacon"),
				titles(LangLink.parseLangLinks(xml, "en", "fr", true, wikipedias)));
		assertEquals(10, LangLink.parseLangLinks(asset("bacon_lang_links.xml"), "", "en", true, wikipedias).size());
		assertEquals(0, LangLink.parseLangLinks(null, "en", "de", true, wikipedias).size());
	}

	@Test
	public void featuredFeedAndRandomPagesComeFromTheWiki() throws Exception {
		Feed<WikiPage> feed = api.getFeaturedFeed("en", 0);
		assertEquals(Arrays.asList("Francis Bacon", "Empiricism"), titles(feed.getList()));
		assertTrue(feed.getList().get(1).getThumbnailLink().startsWith("http://127.0.0.1:"));
		assertNull(api.getFeaturedFeed("en", feed.getLastModifiedDate()));

		api.getApiConfig().setDomain("de");
		try {
			assertTrue(Arrays.asList("Francis Bacon", "Empirismus", "Wissen").contains(api.getFirstRandomPageName()));
		} finally {
			api.getApiConfig().setDomain("en");
		}
	}

	@Test
	public void linksMapToWikisAndTitles() throws Exception {
		assertEquals("Francis Bacon", WikiApiConfig.linkToTitle("https://en.m.wikipedia.org/wiki/Francis_Bacon#Life"));
		assertEquals("", WikiApiConfig.linkToTitle("https://en.m.wikipedia.org/w/index.php"));
		assertEquals("de", WikiApiConfig.linkToDomain("de.m.wikipedia.org"));
		assertTrue(WikiApiConfig.isWikipediaDomain("127.0.0.1"));
		assertFalse(WikiApiConfig.isWikipediaDomain("example.org"));
		assertTrue(api.getApiConfig().buildMobileMainPageUrl().matches("http://127\\.0\\.0\\.1:\\d+/en/wiki/Main_Page"));
		assertTrue(Http.get(api.getApiConfig().buildMobileMainPageUrl()).contains("href=\"/en/wiki/Francis_Bacon\""));
	}

	@Test
	public void fullArticleIsParsedIntoHtmlWithAllSections() throws Exception {
		final List<Object> told = new ArrayList<Object>();
		ArticleParsingInterface caller = new ArticleParsingInterface() {
			public void onFinishParsing(WikiPage page) {
				told.add(page);
			}

			public void onParsingError(String msg) {
				told.add(msg);
			}
		};
		WikiPage page = load("Francis Bacon");
		new ArticleParsingThread(caller, "Francis Bacon", page, "en", "", page.getText()).run();
		assertEquals(Arrays.asList(page), told);
		assertEquals(4, page.countParsedSections());
		assertTrue(page.hasFullText());

		String html = new WikiHtml().toHtml(page);
		for (String part : new String[] { "<title>Francis Bacon</title>", "Lord Chancellor of England", ">Life</h2>",
				">Philosophy</h2>", ">Works</h2>", "function expandOrCollapse(", "articleStatus.setArticleExpansionStatus",
				"function enableCss(", "href=\"dark.css\" disabled" }) {
			assertTrue(part, html.contains(part));
		}
		Request request = new Request(0);
		request.setPage(page);
		request.setResults(api.search("empiric", "en", 0));
		page.setRequest(request);
		page.setLangLinks(LangLink.parseLangLinks(asset("bacon_lang_links.xml"), "", "en", true, wikipedias));
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(page);

		WikiPage missing = load("No such article");
		new ArticleParsingThread(caller, "No such article", missing, "en", "", null).run();
		assertEquals(2, told.size());
		assertTrue(told.get(1) instanceof String);
	}

	@Test
	public void assetsFillTheAbstractCardAndTemplates() throws Exception {
		WikiAbstract.loadTemplate(new FileInputStream("src/main/assets/template.html"));
		WikiAbstract.loadImageTemplate(new FileInputStream("src/main/assets/image_template.html"));
		WikiAbstract.setImageWidth(120);
		WikiPage page = load("Knowledge");
		page.loadAbstract();
		page.setImageUrl("Market", "file:///android_asset/images/badge.png");
		WikiAbstract abs = new WikiAbstract(page);
		String html = abs.buildPage();
		assertTrue(html, html.contains("src=\"file:///android_asset/images/badge.png\" width=\"120\""));
		assertTrue(html, html.contains("</a>\nKnowledge is the awareness"));
		assertTrue(abs.getAbstract().startsWith("Knowledge is the awareness of facts"));

		String.format(asset("templates/font.css"), 16, 17, 18, 13, 19);
		String.format(asset("knowledge.html"), "", 400, "40%", "10%", "Knowledge is power", "Francis Bacon");
	}
}
