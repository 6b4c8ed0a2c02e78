package au.com.dalvetra.wt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.dalvetra.stubs.WikipediaStandIn;
import au.com.dalvetra.wt.ui.SearchInputView;
import au.com.dalvetra.wt.ui.StartupView;
import au.com.dalvetra.wt.ui.UI;

import java.util.concurrent.Callable;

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
	private WikipediaStandIn wikipedia;
	private UI ui;
	private StartupView main;
	private WebView abstractView;

	@Before
	public void start() throws Exception {
		wikipedia = new WikipediaStandIn();
		AppStart.launch(wikipedia.start());
		ui = WikieTalkieApp.getApp().getUi();
		main = ui.getMainView();
		abstractView = (WebView) main.findViewById(R.id.wv_abstract);
	}

	@After
	public void stop() {
		wikipedia.stop();
	}

	private static String shown(WebView view) {
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	private void submit(String query) throws Exception {
		final String before = shown(abstractView);
		SearchInputView input = ui.getSearchInputView();
		input.requestFocus();
		input.setText(query);
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppStart.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !shown(abstractView).equals(before);
			}
		});
	}

	@Test
	public void mainScreenOpensWithTheDefaultPage() {
		assertTrue(shown(abstractView).contains("Hold the button and say what you want to know"));
		WebView article = (WebView) ui.getArticleView().findViewById(R.id.wv_full_article);
		assertTrue(shown(article).contains("Knowledge is power."));
		TextView langLinks = (TextView) ui.getDrawers().getRightDrawer().findViewById(R.id.tv_language_link_header);
		assertTrue(langLinks.getText().toString().matches("Language links \\(\\d+\\)"));
		assertEquals(0, ui.getViewPager().getCurrentItem());
	}

	@Test
	public void typingShowsSuggestionsAndATapOpensOne() throws Exception {
		ui.getSearchInputView().requestFocus();
		ui.getSearchInputView().setText("fra");
		final ListView suggestions = (ListView) main.getSuggestionView().getChildAt(1);
		AppStart.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return suggestions.getCount() > 0;
			}
		});
		assertTrue(main.isSuggestionViewShowing());
		assertEquals("Francis Bacon", suggestions.getItemAtPosition(0).toString());

		suggestions.performItemClick(null, 0, 0);
		AppStart.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shown(abstractView).contains("English philosopher");
			}
		});
		assertTrue(shown(abstractView).contains("English philosopher"));
		assertTrue(!main.isSuggestionViewShowing());
	}

	@Test
	public void aQueryShowsItsAbstractAndResultsAndAMissingPageSaysSo() throws Exception {
		submit("Francis Bacon");
		assertTrue(shown(abstractView).contains("<title>Francis Bacon</title>"));
		assertTrue(shown(abstractView).contains("English philosopher and statesman"));
		final ListView results = (ListView) main.findViewById(R.id.lv_any_list);
		AppStart.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return results.getCount() > 0;
			}
		});
		assertEquals("results", main.getMixedTabView().getCurrentTabTag());
		assertEquals(View.VISIBLE, main.getMixedTabView().getSearchResultView().getVisibility());
		assertEquals("Francis Bacon", results.getItemAtPosition(0).toString());

		submit("No such article");
		assertTrue(shown(abstractView).contains("There is no page named \"no such article\"."));
	}
}
