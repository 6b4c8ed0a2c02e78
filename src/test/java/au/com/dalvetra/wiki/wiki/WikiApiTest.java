/*
 * Tests WikiApi and WikiParser against a WikipediaStandIn started once for the whole class. Class
 * setup points WikiSettings at it over plain HTTP and gives WikiApi the wiki map from a
 * ResourceWiki whose strings are all null. Teardown stops it and clears the host. load fetches an
 * article's mobile view and parses it into a WikiPage, which the tests inspect, serialize and pass
 * to ArticleParsingThread.
 */
package au.com.dalvetra.wiki.wiki;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import au.com.dalvetra.stubs.WikipediaStandIn;
import au.com.dalvetra.wiki.ResourceWiki;
import au.com.dalvetra.wiki.WikiSettings;
import au.com.dalvetra.wiki.wiki.api.LangLink;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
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
			// Every string id resolves to null, and initialize must still build the wiki map.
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

	private WikiPage load(String title) throws Exception {
		WikiPage page = new WikiPage();
		page.setTitle(title);
		WikiParser.parseJsonArticleText4MobileView(api.getArticleWithMobileView(title, "0|1", page, "en", ""), page, 2);
		return page;
	}

	@Test
	public void aRedirectGivesItsTarget() throws Exception {
		// The redirect is resolved during the fetch: the page takes the target's title and keeps
		// the title that was asked for.
		WikiPage redirected = load("Lord Verulam");
		assertEquals("Francis Bacon", redirected.getTitle());
		assertEquals("Lord Verulam", redirected.getRedirectFrom());
	}

	@Test
	public void whatIsNotThereGivesEmptyAnswers() throws Exception {
		// A missing crosslink and a null title both give an empty string, and null or empty input
		// gives empty lists rather than null.
		assertEquals("", api.getCrosslink("Knowledge", "en", "fr"));
		assertEquals("", api.getCrosslink(null, "en", "de"));
		assertEquals(0, LangLink.parseLangLinks(null, "en", "de", true, wikipedias).size());
		assertEquals(0, WikiParser.parseJsonSearchResult("{}", "en").size());
	}

	@Test
	public void linksMapToWikisAndTitles() {
		// linkToTitle drops the host, "/wiki/" and the "#Life" fragment, and turns underscores
		// into spaces. Percent escapes are decoded, with "%2F" becoming a slash, while the
		// incomplete "%2" loses its percent sign. A path outside /wiki/ gives "".
		assertEquals("Francis Bacon", WikiApiConfig.linkToTitle("https://en.m.wikipedia.org/wiki/Francis_Bacon#Life"));
		assertEquals("Café au/lait", WikiApiConfig.linkToTitle("/wiki/Caf%C3%A9_au%2Flait"));
		assertEquals("a2", WikiApiConfig.linkToTitle("/wiki/a%2"));
		assertEquals("", WikiApiConfig.linkToTitle("https://en.m.wikipedia.org/w/index.php"));
		assertEquals("de", WikiApiConfig.linkToDomain("de.m.wikipedia.org"));
		assertTrue(WikiApiConfig.isWikipediaDomain("127.0.0.1"));
		assertFalse(WikiApiConfig.isWikipediaDomain("example.org"));
	}

	@Test
	public void aParsedPageCanBeCachedAndAMissingOneIsAParsingError() throws Exception {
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
		// run() is called directly, so parsing happens on this thread and told is filled in call
		// order.
		new ArticleParsingThread(caller, "Francis Bacon", page, "en", "", page.getText()).run();
		Request request = new Request(0);
		request.setPage(page);
		request.setResults(api.search("empiric", "en", 0));
		page.setRequest(request);
		page.setLangLinks(LangLink.parseLangLinks(api.getLanguageLinks("Francis Bacon", "en", "fr", "fr", true), "en", "fr", true, wikipedias));
		// Serializing the page with its request, search results and language links must not throw,
		// so everything it holds has to be Serializable.
		new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(page);

		// An article that doesn't exist, passed with null text, has to be reported through
		// onParsingError with a message.
		new ArticleParsingThread(caller, "No such article", load("No such article"), "en", "", null).run();
		assertEquals(page, told.get(0));
		assertTrue(told.get(1) instanceof String);
	}
}
