/*
 * Serves as the contract for the source of articles, search hits and random pages. Results go into
 * a caller-supplied WikiPage or come back as lists, and isFromLocal tells callers which kind of
 * source they hold.
 */
package au.com.dalvetra.wt;

import au.com.dalvetra.wiki.wiki.Request;
import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wiki.wiki.WikiSearch;

import java.util.List;

/**
 * Where articles, search hits and random pages come from.
 */
public interface DataSource {
	String getRandomArticleTitle(String targetDomain);

	/**
	 * Fills the page's sections; a page with none parsed gets response code 404.
	 */
	void retrievePage(Request request, WikiPage page, String term, String targetDomain, String areaCode);

	/**
	 * The shorter overload takes only the term. The longer one adds a search type and an offset
	 * and limit for paging through hits.
	 */
	List<WikiSearch> searchPage(Request request, WikiPage page, String term);

	List<WikiSearch> searchPage(Request request, WikiPage page, String term, int searchType, int offset, int limit);

	/**
	 * Unlike the other methods, this takes the Controller as well as the domain.
	 */
	WikiPage getRandomPage(Controller controller, String targetDomain);

	boolean isFromLocal();

	List<WikiPage> getRandomPageList(String wikiDomain);
}
