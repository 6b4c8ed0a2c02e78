/*
 * Fills a page's language links on a background thread, then sends message 111 with the page to
 * the controller on the UI thread. Links text given to load is parsed directly. Otherwise it is
 * fetched for the title passed as the first execute argument, then parsed against the base
 * language, the target domain and the known wikipedias.
 */
package au.com.dalvetra.wt.web;

import android.os.AsyncTask;

import au.com.dalvetra.wiki.wiki.WikiApi;
import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wiki.wiki.api.LangLink;
import au.com.dalvetra.wt.Controller;
import au.com.dalvetra.wt.WikieTalkieApp;

public class WikiPageLangLinkLoader extends AsyncTask<String, Integer, Void> {

  private WikiPage page;
  private String langCode;
  private Controller controller;
  private String linksText;

  public WikiPageLangLinkLoader(Controller controller, WikiPage page, String baseLangcode, String linksText) {
    super();
    this.controller = controller;
    this.page = page;
    this.langCode = baseLangcode;
    this.linksText = linksText;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  // grab lang links
  @Override
  protected Void doInBackground(String... params) {
    // The name stays on the reused pool thread after this task ends.
    Thread.currentThread().setName("WikiPageLangLinkLoader");
    // target wiki domain / language
    String targetLang = controller.getSettings().getTargetDomain();

    if (linksText == null || linksText.length() == 0) {
      linksText = WikiApi.getInstance().getLanguageLinks(params[0], langCode, targetLang, targetLang, true);
    }

    page.setLangLinks(LangLink.parseLangLinks(linksText, langCode, targetLang, true, controller.getResourceManager().getWikipedias()));

    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    controller.sendMessage(111, new WikieTalkieApp.MessagePackage(page));
  }

  public static void load(Controller controller, WikiPage page, String title, String langCode) {
    WikiPageLangLinkLoader task = new WikiPageLangLinkLoader(controller, page, langCode, null);
    // execute uses AsyncTask's default executor, unlike WikiInfoLoader, which picks the thread
    // pool on newer versions.
    task.execute(title);
  }

  public static void load(Controller controller, WikiPage page, String title, String langCode, String linksText) {
    WikiPageLangLinkLoader task = new WikiPageLangLinkLoader(controller, page, langCode, linksText);
    task.execute(title);
  }

}
