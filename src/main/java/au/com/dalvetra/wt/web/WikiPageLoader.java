package au.com.dalvetra.wt.web;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import au.com.dalvetra.wiki.Constants;
import au.com.dalvetra.wiki.wiki.InterfaceCaller;
import au.com.dalvetra.wiki.wiki.Request;
import au.com.dalvetra.wiki.wiki.WikiApi;
import au.com.dalvetra.wiki.wiki.WikiApiConfig;
import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wt.Controller;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * An asynchronous task of loading wikipedia article using Wikipedia externally.
 * 
 * @<code> 
 * 			loadUrl(String url, Controller controller, String anchor);
 * 			search(String query, Controller controller);
 * </code>
 */
public class WikiPageLoader extends WikiTask<String, Integer, Void> implements InterfaceCaller {
    /**
     * Also used as the name of the background thread, set in doInBackground().
     */
    public static final String LOG_TAG = "WikiPageLoader";

    private String query;
    Request request;
    Map<String, String> headers;

    /**
     * The request must carry the page to load; init() reads it straight away.
     */
    public WikiPageLoader(Controller controller, Request request) {
        this.controller = controller;
        this.request = request;
        init();
    }

    public WikiPageLoader(Controller controller, Map<String, String> headers, Request request) {
        this.controller = controller;
        this.headers = headers;
        this.request = request;
        init();
    }

    /**
     * The loaded page is the request's own page object, and both refer to each other from here on.
     */
    private void init() {
        this.page = request.getPage();
        page.setLangCode(page.getLangCode());
        page.setRequest(request);

        settings = controller.getSettings();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Only the first query is used; calling with none throws.
     */
    @Override
    protected Void doInBackground(String... queries) {
        Thread.currentThread().setName(LOG_TAG);

        this.query = queries[0];

        // The page's text is emptied before retrieval, so only text fetched by this load is
        // present.
        page.setText("");

        String targetLang = settings.getTargetDomain();

        /*
         * When query is passed in as a URL, the crosslink approach
         * is not used.
         */
        if (page.getTitle() == null && page.getUrl() != null && page.getUrl().indexOf("api.php") == -1
                && !page.getUrl().startsWith(File.separator)) {
            query = WikiApiConfig.linkToTitle(page.getUrl());
        } else if (request.isToCrosslink()) {
            // Domains are tried in order: the target domain first, then its fallback.
            ArrayList<String> domains = new ArrayList<String>();
            domains.add(targetLang);

            // Fallbacks: "simple" falls back to "en", and "pt-BR" falls back to "pt".
            if (settings.getCrosslinkFallback()) {
                if (targetLang.equalsIgnoreCase("simple")) {
                    domains.add("en");
                } else if (targetLang.contains("-")) {
                    // XX-YY, e.g., pt-BR
                    domains.add(targetLang.substring(0, targetLang.indexOf("-")));
                }
            }

            // The first domain with a non-empty crosslink wins, and the rest are not tried.
            for (String tl : domains) {
                String xTitle = WikiApi.getInstance().getCrosslink(query, page.getLangCode(), tl);

                if (xTitle.length() > 0) {
                    query = xTitle;
                    request.setRawQuery(query);
                    // The normalised query is lowercased with the target language's locale.
                    request.setQuery(query.toLowerCase(settings.getLocaleByTargetLanguage()));

                    WikiPage xPage = new WikiPage();
                    xPage.setTitle(xTitle);
                    xPage.setXPage(page);
                    xPage.setLangCode(tl);
                    xPage.setRequest(page.getRequest());

                    // The original and the crosslinked page point at each other. From here on,
                    // `page` is the crosslinked page, so retrieval uses its language.
                    page.setXPage(xPage);
                    page = xPage;

                    break;
                }
            }
        }

        controller.getDataSource().retrievePage(request, page, page.getLangCode(), targetLang, settings.getLocale()
                .getCountry());

        // Only a 200 response gets the did-you-mean check, the abstract and the image.
        if (page.getRequest().getResponseCode() == Constants.STATUS_OK) {
            // check if the page title is same as original query
            if (query != null && query.length() > 0) {
                // The case-insensitive match means query "paris" against title "Paris" is not
                // flagged. Redirected pages are never flagged.
                if (page.getRedirectFrom() == null && page.getTitle() != null
                        && !page.getTitle().equalsIgnoreCase(query)) {
                    // this will modify the meta to enable displaying of "Did you mean"
                    page.setDidYouMean(true);
                }
            }

            page.loadAbstract();

            // If page has any image, give it a thumbnail.
            if (page.hasImage()) {
                retrieveImageUrl(page);
            }
        }

        return null;
    }

    /**
     * Does nothing when the page has no first image name.
     */
    public static void retrieveImageUrl(WikiPage page) {
        String imageFile = page.getFirstImageName();

        if (imageFile != null) {
            String imageUrl = WikiApi.getInstance().getImageUrl(page.getLangCode(), imageFile);
            page.setImageUrl(imageFile, imageUrl);
        }
    }

    /**
     * Called by the API layer; it forwards progress to the AsyncTask's progress callbacks.
     */
    public void onProgressChanged(int progress) {
        publishProgress(progress);
    }

    public void onResourceAvailable() {

    };

    public void onFinished() {

    }

    public void onError() {

    }

    @Override
    protected void onPostExecute(Void result) {
        // Always called, even when retrieval failed. Only successful pages go into history.
        controller.onAbstractLoaded(page);

        // Add the retrieved page into history
        if (page.getRequest().succeeded()) {
            controller.getHistory().add(page);

            controller.onPostAbstractLoaded(page);
        }
    }

    /**
     * Returns false when the controller refuses the request or the task cannot be started. True
     * does not mean the page loaded. On Honeycomb and later the thread pool lets loads run in
     * parallel.
     */
    @SuppressLint("NewApi")
    public static boolean process(String query, Controller controller, Map<String, String> headers, Request request) {
        boolean result = true;

        if (!controller.beforeSearchCheck(request)) {
            return false;
        }

        try {
            WikiPageLoader task = new WikiPageLoader(controller, headers, request);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, query);
            } else {
                task.execute(query);
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "couldn't start the asynctask.");

            result = false;
        }

        return result;
    }

    /**
     * This is the single public method provided to load /retrieve a Wikipedia article
     * by a given url.
     * 
     * @param url
     * @param controller
     * @param anchor
     *            - the in-page anchor if there is any. Use null or "" for undefined.
     */
    public static boolean loadUrl(String url, Controller controller, String anchor) {
        Request request = new Request(2);
        request.setAnchor(anchor);
        return process(url, controller, null, request);
    }

    /**
     * To search and display Wikipedia articles.
     * 
     * @param query
     * @param controller
     * 
     * @return true is returned if the task is found to be executable
     * i.e., not busy with sth else. However, it doesn't tell if 
     * the task is to be successfully executed, which
     * must be determined using the onPostExecution().
     */
    public static boolean search(String query, Controller controller) {
        Request request = new Request(0);
        request.setQuery(query);
        return process(query, controller, null, request);
    }

    /**
     * The request's stored query is used as the task's query.
     */
    public static boolean load(Request request, Controller controller) {
        return process(request.getQuery(), controller, null, request);
    }
}
