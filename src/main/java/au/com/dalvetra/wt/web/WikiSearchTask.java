/*
 * Runs Wikipedia full-text searches off the UI thread and turns the results into WikiSearch lists.
 * search() starts a task. Its doInBackground asks the controller's data source for ten results at
 * the stored offset and attaches them to the request. Its onPostExecute then hands the request
 * back to the controller as message 2222. The static searchPage overloads fetch search JSON
 * through WikiApi, parse it and wrap query matches in em tags. The four-argument form also fills
 * the given page from the top hit.
 */
package au.com.dalvetra.wt.web;

import android.util.Log;

import au.com.dalvetra.wiki.wiki.Request;
import au.com.dalvetra.wiki.wiki.WikiApi;
import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wiki.wiki.WikiParser;
import au.com.dalvetra.wiki.wiki.WikiSearch;
import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.WikieTalkieApp;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class WikiSearchTask extends WikiTask<Request, Integer, Request> {
    private static final String LOG_TAG = "WikiSearchTask";

    /**
     * Result offset passed through to the data source, so later pages of results can be asked for
     * with the same request.
     */
    private int offset;

    public WikiSearchTask(Controller controller, int offset) {
        this.controller = controller;
        this.offset = offset;
    }

    @Override
    protected Request doInBackground(Request... requests) {
        Request request = requests[0];
        List<WikiSearch> results = controller.getDataSource().searchPage(request, request.getPage(),
                controller.getSettings().getTargetDomain(), 1, offset, 10);

        request.setResults(results);

        return request;
    }

    @Override
    protected void onPostExecute(Request request) {
        // Runs on the UI thread; the request now carries its results, so the controller gets the
        // query and its hits together in one MessagePackage.
        controller.sendMessage(2222, new WikieTalkieApp.MessagePackage(request));
    }

    public static boolean search(Request request, Controller controller, int offset) {
        boolean result = true;

        try {
            WikiSearchTask task = new WikiSearchTask(controller, offset);
            // A new task is made for each call and started with execute(); false comes back only
            // when starting it throws, not when the search later finds nothing.
            task.execute(request);
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    public static ArrayList<WikiSearch> searchPage(Request request, WikiPage page, String targetLang,
            int searchType, int offset) {
        return searchPage(request, page, targetLang, searchType, offset, 10);
    }

    public static ArrayList<WikiSearch> searchPage(Request request, WikiPage page, String targetLang,
            int searchType, int offset, int limit) {

        String query = request.getQuery();

        String jsonTxt = WikiApi.getInstance().getSearchJson(query, targetLang, searchType, offset, limit);

        // Stays empty when parsing or retrieval fails, and callers receive no results.
        ArrayList<WikiSearch> results = new ArrayList<WikiSearch>();

        try {
            results = WikiParser.parseJsonSearchResult(jsonTxt, targetLang);

            // Matching is case-sensitive: for query "cat", the snippet "a cat sat" becomes "a
            // <em>cat</em> sat", while "Cat" is left unmarked.
            for (WikiSearch ws : results) {
                // highlight the query literally, it may contain regex characters
                ws.setSnippetHtml(ws.getSnippet().replace(query, "<em>" + query + "</em>"));
            }
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Error in pasing the json search result.");
        } catch (Exception e) {
            Log.e(LOG_TAG, "Unknow errors in retrieving article.");
        }

        return results;
    }

    public static ArrayList<WikiSearch> searchPage(Request request, WikiPage page, String targetLang, String country) {
        // Only the top result is asked for; it fills the page when its title is non-empty.
        ArrayList<WikiSearch> results = searchPage(request, page, targetLang, 1, 0, 1);

        for (WikiSearch ws : results) {
            String title = null;

            if (request.isToCrosslink()) {
                title = WikiApi.getInstance().getCrosslink(ws.toString(), page.getLangCode(), targetLang);
            } else {
                title = ws.toString();
            }

            if (title.length() <= 0) {
                continue;
            }

            page.setText("");

            // Titles are compared with whitespace removed and case ignored, so "New York" against
            // "newyork" keeps the page's own title and sets no did-you-mean flag; the page must
            // already have a title.
            if (!page.getTitle().replaceAll("\\s", "").equalsIgnoreCase(title.replaceAll("\\s", ""))) {
                page.setTitle(title);
                page.setDidYouMean(true);
            }

            try {
                // Fills the page's text from the resolved title; a JSON failure is only logged,
                // and the result list is still returned.
                WikiApi.getInstance().getAbstractWithMobileViewForPage(title, page, page.getLangCode(), country);
            } catch (JSONException e) {
                Log.e(LOG_TAG, "Error in pasing the json article.");
            }

            // we do the first one only
            break;
        }

        return results;
    }
}
