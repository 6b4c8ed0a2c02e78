/*
 * Drives the launched app through its full-article view, its language-link drawer, the back key
 * and touch gestures, using AppStart to launch, search and wait for page content. Each test gets a
 * fresh activity from start(), and stop() tears it down, so the fields captured in start() hold
 * only for one test. Work the app posts to the main thread runs only when the main looper is idled
 * or a waitUntil returns, so every assertion after a key press, menu tap or callback comes after
 * one of those.
 */
package au.com.dalvetra.wt;

import static au.com.dalvetra.wt.AppStart.search;
import static au.com.dalvetra.wt.AppStart.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.dalvetra.android.widget.QuickAction;
import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wt.ui.ScreenViewPager;
import au.com.dalvetra.wt.ui.UI;

import java.lang.reflect.Method;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The full article, its language links and the back key, in the app as it starts from its
 * launcher, against the wiki stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleJobsTest {
	private WikieTakieScreenSlidesActivity activity;
	private Controller app;
	private UI ui;
	/**
	 * Both web views are looked up once after launch: the abstract through AppStart, and the full
	 * article by id inside the UI's article view.
	 */
	private WebView abstractView, article;

	@Before
	public void start() throws Exception {
		activity = AppStart.launch();
		app = WikieTalkieApp.getApp();
		ui = app.getUi();
		abstractView = AppStart.abstractView();
		article = (WebView) ui.getArticleView().findViewById(R.id.wv_full_article);
	}

	@After
	public void stop() throws Exception {
		AppStart.stop();
	}

	/**
	 * Sends the back key as a down followed by the matching up made from the same event, then
	 * idles the main looper so that any work the key posted has run before the caller asserts.
	 */
	private void back() {
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		activity.dispatchKeyEvent(down);
		activity.dispatchKeyEvent(KeyEvent.changeAction(down, KeyEvent.ACTION_UP));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loadFullArticleShowsItsSectionsAndALinkInItSearches() throws Exception {
		search("Francis Bacon", "English philosopher");
		// The load-full-article item is offered while only the abstract is shown, and it is
		// withdrawn once the full article is in view, as the checks below confirm.
		assertTrue(app.needsToShowLoadFullArticleMenuItem());
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menuItemLoadFullArticle));
		// The expected markup shows the full article split into numbered sections: each header
		// calls toggle with its index, and each body sits in a div whose id is s plus that index.
		waitUntil(article, "<h2 onclick=\"toggle(2)\">Philosophy</h2><div class=\"section_body\" id=\"s2\"><p>In the <i>Novum Organum</i>");
		assertTrue(ui.isInFullAriticleView());
		assertFalse(app.needsToShowLoadFullArticleMenuItem());

		// the page has rendered (555): the ready hint shows and the progress bar goes
		article.getWebChromeClient().onProgressChanged(article, 100);
		// The looper is idled so that the UI update posted by the progress callback runs before
		// the loading state and the views are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(app.getState().isLoading());
		assertEquals(View.VISIBLE, ui.getMainView().findViewById(R.id.iv_article_ready).getVisibility());
		// The progress bar is expected as the article view's first child, and it goes GONE rather
		// than INVISIBLE.
		assertEquals(View.GONE, ui.getArticleView().getChildAt(0).getVisibility());

		// find on page expands the sections first; expand/collapse follows what the page's script reports
		assertTrue(AppStart.shown(article).matches("(?s).*function expandOrCollapse\\(all\\).*articleStatus\\.setArticleExpansionStatus\\(all\\).*"));
		shadowOf(activity).clickMenuItem(R.id.menuItemFindOnPage);
		assertEquals("javascript:expandOrCollapse(true);", shadowOf(article).getLastLoadedUrl());
		// The object the page script talks to is reached by reflection and made accessible, so its
		// method can be invoked from here; passing true plays the page reporting that every
		// section is expanded.
		Object status = shadowOf(article).getJavascriptInterface("articleStatus");
		Method report = status.getClass().getMethod("setArticleExpansionStatus", boolean.class);
		report.setAccessible(true);
		report.invoke(status, true);
		// A fresh menu is created and prepared so that its title reflects the status just
		// reported: with everything expanded it reads Collapse all, and clicking it sends
		// expandOrCollapse(false).
		Menu menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		assertEquals("Collapse all", menu.findItem(R.id.menuItemExpandOrCollapse).getTitle());
		shadowOf(activity).clickMenuItem(R.id.menuItemExpandOrCollapse);
		assertEquals("javascript:expandOrCollapse(false);", shadowOf(article).getLastLoadedUrl());

		// a link to another article searches it in the app
		assertTrue(article.getWebViewClient().shouldOverrideUrlLoading(article, "file:///wiki/Empiricism"));
		waitUntil(abstractView, "<title>Empiricism</title>");
	}

	@Test
	public void thePopupAndAutoLoadLoadTheFullArticle() throws Exception {
		search("Empiricism", "experience of the senses");
		ui.getMainView().findViewById(R.id.btn_article_menu).performClick();
		// The article menu button opens a QuickAction, found as the latest popup window the
		// application shadow knows of.
		QuickAction popup = (QuickAction) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View loadFull = popup.findViewById(R.id.popup_load_full);
		assertEquals(View.VISIBLE, loadFull.getVisibility());
		loadFull.performClick();
		waitUntil(article, "<h2 onclick=\"toggle(1)\">History</h2>");

		// With auto-load on, a plain search also loads the full article, so no menu tap comes
		// before the wait for its sections.
		app.getSettings().setAutoLoadFullPageOn(true);
		search("Francis Bacon", "English philosopher");
		waitUntil(article, "<h2 onclick=\"toggle(3)\">Works</h2>");
	}

	@Test
	public void languageLinksListTheArticleInOtherWikisAndOpenOne() throws Exception {
		search("Francis Bacon", "English philosopher");
		TextView header = (TextView) ui.getDrawers().getRightDrawer().findViewById(R.id.tv_language_link_header);
		// The header count arrives asynchronously, so the test polls until it reads two links
		// before it looks at the rows.
		AppStart.waitFor(() -> header.getText().toString().equals("Language links (2)"));
		assertEquals("Language links (2)", header.getText().toString());
		ListView links = (ListView) ui.getDrawers().getRightDrawer().findViewById(R.id.language_link_list);
		// A row is built straight from the adapter with no recycled view, so its text can be read
		// without laying out the list; the language code is shown followed by a colon and a space.
		View row = links.getAdapter().getView(0, null, links);
		assertEquals("de: ", ((TextView) row.findViewById(R.id.lang_link_lang)).getText().toString());
		assertEquals("Francis Bacon", ((TextView) row.findViewById(R.id.lang_link_title)).getText().toString());

		// Clicking the row opens the same title in that language's wiki, after which the current
		// page carries that language code.
		links.performItemClick(row, 0, 0);
		waitUntil(abstractView, "war ein englischer Philosoph");
		assertEquals("de", app.getCurrentPage().getLangCode());
	}

	@Test
	public void aPageWithNoLanguageLinkListShowsTheHeaderAlone() {
		// A page whose language-link list is null still updates the header, which then has no
		// bracketed count, and the list stays empty.
		WikiPage page = new WikiPage();
		page.setLangLinks(null);
		app.onLangLinksReady(page);
		TextView header = (TextView) ui.getDrawers().getRightDrawer().findViewById(R.id.tv_language_link_header);
		assertEquals("Language links", header.getText().toString());
		assertEquals(0, ((ListView) ui.getDrawers().getRightDrawer().findViewById(R.id.language_link_list)).getCount());
	}

	@Test
	public void backGoesToThePreviousPageThenLeavesTheArticleThenQuitsOnTheThirdPress() throws Exception {
		search("Francis Bacon", "English philosopher");
		search("Empiricism", "experience of the senses");
		// With two pages read, the first back returns to the earlier page rather than leaving the
		// screen.
		back();
		waitUntil(abstractView, "English philosopher");
		assertEquals("Francis Bacon", app.getCurrentPage().getTitle());

		shadowOf(activity).clickMenuItem(R.id.menuItemLoadFullArticle);
		waitUntil(article, "Novum Organum");
		// In the full-article view, back leaves that view without changing the page.
		back();
		assertFalse(ui.isInFullAriticleView());

		// After the full article has been left, two more presses keep the activity running and
		// only the third finishes it.
		back();
		back();
		assertFalse(activity.isFinishing());
		back();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aSwipeLowOnTheScreenThatDriftsUpStillTurnsThePage() {
		ScreenViewPager pager = ui.getViewPager();
		// The finger goes down low at y 400 and moves left; after 150 px of travel (310 to 160)
		// the pager has scrolled past 100 px, then it drifts up to y 120 and lifts at x 20, and
		// the pager still settles on page 1.
		swipe(pager, MotionEvent.ACTION_DOWN, 310, 400);
		swipe(pager, MotionEvent.ACTION_MOVE, 260, 400); // the drag starts
		swipe(pager, MotionEvent.ACTION_MOVE, 160, 400);
		assertTrue(pager.getScrollX() > 100);
		swipe(pager, MotionEvent.ACTION_MOVE, 20, 120);
		swipe(pager, MotionEvent.ACTION_UP, 20, 120);
		assertEquals(1, pager.getCurrentItem());
	}

	private static void swipe(View pager, int action, float x, float y) {
		// Each event has down time 0 and the current uptime, with no meta state, and goes through
		// the pager's dispatchTouchEvent like a real touch.
		pager.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void aPinchOnTheAbstractScalesTheFontSize() {
		int size = app.getSettings().getFontSize();
		// The second finger's index is shifted into the action's pointer-index bits, so the
		// pointer down and up refer to pointer 1.
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		pinch(MotionEvent.ACTION_DOWN, 200);
		pinch(MotionEvent.ACTION_POINTER_DOWN | second, 200);
		pinch(MotionEvent.ACTION_MOVE, 300); // the pinch starts
		// The scale is taken from where the pinch began: the span goes from 300 to 600, a factor
		// of 2, which doubles the font size.
		pinch(MotionEvent.ACTION_MOVE, 600);
		pinch(MotionEvent.ACTION_POINTER_UP | second, 600);
		assertEquals(size * 2, app.getSettings().getFontSize());
	}

	/**
	 * One finger for a down, else two, span pixels apart
	 */
	private void pinch(int action, float span) {
		// ACTION_DOWN carries pointer 0 alone and every other action carries both pointers. They
		// sit at x 400 minus and plus half the span, both at y 200; a span of 300, for example,
		// puts them at 250 and 550.
		int pointers = action == MotionEvent.ACTION_DOWN ? 1 : 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
		for (int i = 0; i < pointers; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 400 + (i == 0 ? -span : span) / 2;
			coords[i].y = 200;
		}
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same instant; both precisions are 1, and the device,
		// edge flags, source and flags are 0.
		abstractView.dispatchTouchEvent(MotionEvent.obtain(t, t, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}
