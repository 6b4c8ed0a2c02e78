/*
 * Drives the launched app through its real views: the main screen's default page, search
 * suggestions, query results, a missing page, and WikiSearchTask called directly. Each test starts
 * the app afresh with AppStart.launch and ends with AppStart.stop, which waits out background work
 * first. WebView content is read through AppStart.shown, the last HTML the view was given.
 */
package au.com.dalvetra.wt;

import static au.com.dalvetra.wt.AppStart.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.dalvetra.wiki.wiki.Request;
import au.com.dalvetra.wt.ui.StartupView;
import au.com.dalvetra.wt.ui.UI;
import au.com.dalvetra.wt.web.WikiSearchTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app as it starts from its launcher, with its real views, against the wiki stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {
	private UI ui;
	private StartupView main;
	private WebView abstractView;

	@Before
	public void start() throws Exception {
		AppStart.launch();
		ui = WikieTalkieApp.getApp().getUi();
		main = ui.getMainView();
		abstractView = AppStart.abstractView();
	}

	@After
	public void stop() throws Exception {
		AppStart.stop();
	}

	@Test
	public void mainScreenOpensWithTheDefaultPage() {
		// The abstract shows the default prompt, the right drawer counts 10 language links, and
		// the pager stays on its first page.
		assertTrue(shown(abstractView).contains("Hold the button and say what you want to know"));
		WebView article = (WebView) ui.getArticleView().findViewById(R.id.wv_full_article);
		assertTrue(shown(article).contains("Knowledge is power."));
		TextView langLinks = (TextView) ui.getDrawers().getRightDrawer().findViewById(R.id.tv_language_link_header);
		assertEquals("Language links (10)", langLinks.getText().toString());
		assertEquals(0, ui.getViewPager().getCurrentItem());
	}

	@Test
	public void typingShowsSuggestionsAndATapOpensOne() throws Exception {
		ui.getSearchInputView().requestFocus();
		ui.getSearchInputView().setText("fra");
		// The suggestion ListView is the second child of the suggestion view. Its items arrive
		// later, so the test waits for a first one.
		ListView suggestions = (ListView) main.getSuggestionView().getChildAt(1);
		AppStart.waitFor(() -> suggestions.getCount() > 0);
		assertTrue(main.isSuggestionViewShowing());
		assertEquals("Francis Bacon", suggestions.getItemAtPosition(0).toString());

		// A click on the first suggestion must load that article's abstract and hide the
		// suggestions.
		suggestions.performItemClick(null, 0, 0);
		AppStart.waitUntil(abstractView, "English philosopher");
		assertFalse(main.isSuggestionViewShowing());
	}

	@Test
	public void aQueryShowsItsAbstractAndResultsAndAMissingPageSaysSo() throws Exception {
		AppStart.search("Francis Bacon", "<title>Francis Bacon</title>");
		assertTrue(shown(abstractView).contains("English philosopher and statesman"));
		// The abstract embeds the image from the wiki's /en/images path, declared 120 wide.
		assertTrue(shown(abstractView).contains("/en/images/120px-Francis_Bacon.png\" width=\"120\""));
		ListView results = (ListView) main.findViewById(R.id.lv_any_list);
		AppStart.waitFor(() -> results.getCount() > 0);
		// Results arrive in the "results" tab, which must be both current and visible.
		assertEquals("results", main.getMixedTabView().getCurrentTabTag());
		assertEquals(View.VISIBLE, main.getMixedTabView().getSearchResultView().getVisibility());
		assertEquals("Francis Bacon", results.getItemAtPosition(0).toString());

		// A page the wiki doesn't have must be announced in the abstract.
		AppStart.search("No such article", "There is no page named \"no such article\".");
		// a blank query starts no search, which would clear the input's focus
		AppStart.search("  ", null);
		assertTrue(ui.getSearchInputView().hasFocus());
	}

	@Test
	public void searchHitsStartAtTheOffsetAskedAndTheTopHitFillsAPage() throws Exception {
		WikieTalkieApp app = WikieTalkieApp.getAppInstance();
		// The hits listed for this request must begin with Empiricism, the hit the offset asked
		// for leads to.
		WikiSearchTask.search(app.buildRequest("bacon", "en", 2, false), app, 1);
		ListView results = (ListView) main.findViewById(R.id.lv_any_list);
		AppStart.waitFor(() -> results.getCount() > 0);
		assertEquals("Empiricism", results.getItemAtPosition(0).toString());

		Request request = app.buildRequest("bacon", "en", 2, false);
		// searchPage fills the request's page with the top hit, Francis Bacon, and flags it as a
		// did-you-mean answer.
		WikiSearchTask.searchPage(request, request.getPage(), "en", null);
		assertEquals("Francis Bacon", request.getPage().getTitle());
		assertTrue(request.getPage().isDidYouMean());
	}
}
