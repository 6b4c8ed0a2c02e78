/*
 * Fills WikiPage objects from the online wiki API. retrievePage tries up to three sources for a
 * page's sections: the raw query, the normalised query if it differs, then search results. It
 * stops once any section parses and marks the page not found otherwise. loadPage fetches and
 * parses an article, taking a random title when no query is given; when nothing parses and the
 * request lists several wiki domains, it switches the shared API domain to each other one in turn.
 * Random page lists are built from random titles.
 */
package au.com.dalvetra.wt.web;

import android.util.Log;

import au.com.dalvetra.wiki.Constants;
import au.com.dalvetra.wiki.wiki.Request;
import au.com.dalvetra.wiki.wiki.WikiApi;
import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wiki.wiki.WikiParser;
import au.com.dalvetra.wiki.wiki.WikiSearch;
import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;

public class WikiPageDataSource implements DataSource {

    private static final String LOG_TAG = "WikiPageDataSource";

    @Override
    public String getRandomArticleTitle(String targetDomain) {
        return WikiApi.getInstance().getFirstRandomPageName();
    }

    @Override
    public void retrievePage(Request request, WikiPage page, String term, String targetDomain, String areaCode) {
        int MAX_TRIES = 3;

        // couple of tries to cover failures
        for (int i = 0; i < MAX_TRIES; i++) {
            // Checked before each pass, so a page that already has sections is not reloaded.
            if (page.countParsedSections() != 0) {
                break;
            }

            String queryText = null;

            switch (i) {
                case 0: {
                    queryText = request.getRawQuery();
                    loadPage(request, queryText, page, targetDomain, areaCode, true);
                    break;
                }

                // This case has no break, so the second pass always continues into the search of
                // case 2.
                case 1: {
                    if (!(request.getQuery().equals(request.getRawQuery()))) {
                        queryText = request.getQuery();
                        loadPage(request, queryText, page, targetDomain, areaCode, true);
                    }
                }

                case 2: {
                    // Search type 1, offset 0, limit 2: at most two titles are tried, and the
                    // first one that parses ends the loop.
                    List<WikiSearch> wsList = searchPage(request, page, term, 1, 0, 2);
                    for (WikiSearch ws : wsList) {
                        queryText = ws.getTitle();
                        loadPage(request, queryText, page, targetDomain, areaCode, true);
                        if (page.countParsedSections() > 0) {
                            break;
                        }
                    }
                    break;
                }

                case 3:
                default: {
                    break;
                }
            }

            // Tested after every pass, so a null normalised query ends retrying before case 1
            // calls equals on it.
            if (request.getQuery() == null) {
                break;
            }
        }

        if (page.countParsedSections() == 0) {
            page.getRequest().setResponseCode(Constants.STATUS_PAGE_NOT_FOUND);
        }
    }

    @Override
    public List<WikiSearch> searchPage(Request request, WikiPage page, String term) {
        return searchPage(request, page, term, 1, 0, 10);
    }

    @Override
    public List<WikiSearch> searchPage(Request request, WikiPage page, String term, int searchType, int offset, int limit) {
        return WikiSearchTask.searchPage(request, page, term, searchType, offset, limit);
    }

    @Override
    public WikiPage getRandomPage(Controller controller, String targetDomain) {
        Request request = controller.buildEmptyRequest(targetDomain);
        loadPage(request, null, request.getPage(), targetDomain, "", true);
        return request.getPage();
    }

    @Override
    public boolean isFromLocal() {
        return false;
    }

    @Override
    public List<WikiPage> getRandomPageList(String wikiDomain) {
        List<WikiPage> list = new ArrayList<WikiPage>();
        // Up to ten titles are collected; the first null title stops the loop and hands over to
        // getRandomPageListPlanB, whose list replaces the collected one only if it is non-null. In
        // this class it returns null, so four titles followed by a null give a result of four
        // pages.
        int cnt = 10;
        for (int i = 0; i < cnt; i++) {
            String title = getRandomArticleTitle(wikiDomain);
            if (title != null) {
                WikiPage page = new WikiPage();
                page.setTitle(title);
                page.setLangCode(wikiDomain);
                list.add(page);
            } else {
                // plan b for random articles
                List<WikiPage> tempList = getRandomPageListPlanB(wikiDomain);
                if (tempList != null) {
                    list = tempList;
                }
                break;

            }
        }
        return list;
    }

    protected List<WikiPage> getRandomPageListPlanB(String wikiDomain) {
        return null;
    }

    public void loadPage(Request request, String queryText, WikiPage page, String targetDomain, String areaCode,
                         boolean cleaningNeeded) {
        // With no query, a random title is used and set as the page title unless it is Main Page;
        // the language code becomes the target domain either way.
        if (queryText == null || queryText.length() == 0) {
            // no query given, fall back to a random article
            queryText = getRandomArticleTitle(targetDomain);
            if (queryText != null && !queryText.equals("Main Page")) {
                page.setTitle(queryText);
            }
            page.setLangCode(targetDomain);
        }

        try {
            // Requests sections 0 and 1 of the article in the page's language code.
            String response = WikiApi.getInstance().getArticleWithMobileView(queryText, "0|1", page, page.getLangCode(), areaCode);
            if (cleaningNeeded) {
                WikiParser.parseJsonArticleText4MobileView(response, page, 2);
            }
            assert page.countParsedSections() == 2;

            // A result with more than two parsed sections is thrown away here and its section
            // count reset to 0.
            if (page.countParsedSections() > 2) {
                page.setSectionCount(0);
                page.clearSections();
            }

            // allow re-try on other possible locations
            if (page.countParsedSections() <= 0 && request.getWikiDomains().size() > 1) {
                Vector<String> domains = request.getWikiDomains();
                String oldDomain = WikiApi.getInstance().getApiConfig().getDomain();
                try {
                    for (String domain : domains) {
                        if (domain.equalsIgnoreCase(oldDomain)) {
                            continue;
                        }

                        // The domain lives in the shared API config, so other users of WikiApi see
                        // each switched domain until the finally block restores it.
                        WikiApi.getInstance().getApiConfig().setDomain(domain);

                        WikiApi.getInstance().getAbstractWithMobileViewForPage(queryText, page, domain, areaCode);
                        if (cleaningNeeded) {
                            WikiParser.parseJsonArticleText4MobileView(response, page, 2);
                        }
                        // The first domain that yields sections wins and becomes the page's
                        // language code.
                        if (page.countParsedSections() > 0) {
                            page.setLangCode(domain);
                            break;
                        }
                    }
                } finally {
                    // The shared API domain is restored after the loop, whichever domain succeeded,
                    // and also when one of them fails with an error.
                    WikiApi.getInstance().getApiConfig().setDomain(oldDomain);
                }
            }
        } catch (JSONException e)  {
            // Errors are only logged; the page keeps whatever it had, so retrievePage sees no
            // sections and tries its next source.
            Log.e(LOG_TAG, "Error in pasing the json article.");
        } catch (Exception e) {
            Log.e(LOG_TAG, "Unknow errors in retrieving article.");
        }
    }

}
