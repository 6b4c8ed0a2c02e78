/*
 * Exercises the featured feed list, the search history tab, the left drawer's random and main-page
 * buttons, and network state changes in the launched app. start() keeps the main view and its
 * mixed tab view, and feedList() reads the feed's list as the last child of the recommendation
 * view. connect() changes network state by setting the shadow's active network and broadcasting a
 * connectivity change, then waits until the app's network monitor agrees. Background loads go
 * through WikiTask, and tests wait for its working state to clear so that no load runs on into the
 * next test.
 */
package au.com.dalvetra.wt;

import static au.com.dalvetra.wt.AppStart.search;
import static au.com.dalvetra.wt.AppStart.shown;
import static au.com.dalvetra.wt.AppStart.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.appwidget.AppWidgetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.dalvetra.feed.Feed;
import au.com.dalvetra.wiki.wiki.WikiPage;
import au.com.dalvetra.wt.gadget.WidgetManager;
import au.com.dalvetra.wt.ui.MixedTabView;
import au.com.dalvetra.wt.ui.StartupView;
import au.com.dalvetra.wt.ui.UI;
import au.com.dalvetra.wt.web.WikiInfoLoader;
import au.com.dalvetra.wt.web.WikiTask;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 8-10 and 18: the featured feed, the history, the left drawer's random article and Main Page,
 * and the network state, through the app as it starts against the wiki stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedHistoryNetworkJobsTest {
	private WikieTakieScreenSlidesActivity activity;
	private Controller app;
	private UI ui;
	private StartupView main;
	private MixedTabView tabs;
	private WebView abstractView;

	@Before
	public void start() throws Exception {
		activity = AppStart.launch();
		app = WikieTalkieApp.getApp();
		ui = app.getUi();
		main = ui.getMainView();
		tabs = main.getMixedTabView();
		abstractView = AppStart.abstractView();
	}

	@After
	public void stop() throws Exception {
		AppStart.stop();
	}

	private ListView feedList() {
		ViewGroup view = (ViewGroup) main.findViewById(R.id.recommendation_view);
		// The list is taken as the recommendation view's last child, so adding a view after it
		// would break every feed lookup here.
		return (ListView) view.getChildAt(view.getChildCount() - 1);
	}

	private void connect(boolean connected) throws Exception {
		// The active network is set on the shadow before the broadcast so that the app, reacting
		// to the broadcast, finds the new state; the method returns only after the monitor reports
		// the same connectivity.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
						connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !connected));
		AppStart.waitFor(() -> app.getNetworkMonitor().hasInternet() == connected);
	}

	@Test
	public void featuredFeedIsListedCachedWithItsThumbnailsAndATapOpensOne() throws Exception {
		assertEquals("recommendations", tabs.getCurrentTabTag());
		ListView feed = feedList();
		assertEquals(2, feed.getCount());
		assertEquals("Francis Bacon", feed.getItemAtPosition(0).toString());
		assertEquals("Empiricism", feed.getItemAtPosition(1).toString());

		// The feed cached for en holds both pages, each with thumbnail bytes already downloaded.
		List<WikiPage> cached = app.getAppData().getFeedList("en");
		assertEquals(2, cached.size());
		for (WikiPage page : cached) {
			assertTrue(page.getImgBytes().length > 0);
		}
		assertEquals(9, app.getAppData().getFeedType("en"));
		// a page already cached keeps its thumbnail: nothing is downloaded again
		Feed<WikiPage> again = WikiInfoLoader.loadFeed("en", 0);
		app.getAppData().updateFeed("en", again, app.getImageDownloader());
		assertNull(again.getList().get(0).getImgBytes());
		assertEquals(2, app.getAppData().getFeedList("en").size());

		// The click passes a null view, so only the position picks the entry: position 1 is the
		// second page.
		feed.performItemClick(null, 1, 1);
		waitUntil(abstractView, "<title>Empiricism</title>");
	}

	@Test
	public void aWikiWithNoFeedListsRandomTitles() throws Exception {
		// as the preferences screen does for a new voice language with crosslink off
		WikieTalkieSettings settings = app.getSettings();
		// The language and target are set and observers informed in turn; the list is polled until
		// its first entry is in fr, since the en feed stays listed until the reload ends.
		settings.setFavoriteVoiceRegcontionLanguage("fr");
		settings.setTargetDomain("fr");
		settings.informObserver(WikieTalkieSettings.SETTING_UPDATE_FAVORITE_LANGUAGE);
		AppStart.waitFor(() -> feedList().getAdapter().getCount() > 0
				&& ((WikiPage) feedList().getItemAtPosition(0)).getLangCode().equals("fr"));
		assertEquals("Francis Bacon", feedList().getItemAtPosition(0).toString());
		assertEquals(13, app.getAppData().getFeedType("fr"));

		feedList().performItemClick(null, 0, 0);
		waitUntil(abstractView, "philosophe");
	}

	@Test
	public void historyListsPagesReadATapReopensOneAndClearCacheEmptiesIt() throws Exception {
		// Pages come out newest first in the history, so the later search is at position 0.
		search("Empiricism", "<title>Empiricism</title>");
		search("Francis Bacon", "<title>Francis Bacon</title>");
		// a page that isn't there isn't read
		search("No such article", "There is no page named");

		tabs.setCurrentTabByTag("history");
		ListView history = (ListView) main.findViewById(R.id.left_drawer_search_history);
		// History fills asynchronously, so the test polls until its count is 2.
		AppStart.waitFor(() -> history.getCount() == 2);
		assertTrue(history.isShown());
		assertEquals("Francis Bacon", history.getItemAtPosition(0).toString());
		assertEquals("Empiricism", history.getItemAtPosition(1).toString());
		// Reopening the older entry moves it to the top without adding a second copy, so the count
		// stays at 2.
		history.performItemClick(null, 1, 1);
		waitUntil(abstractView, "<title>Empiricism</title>");
		// read again, it is listed first, once
		AppStart.waitFor(() -> history.getItemAtPosition(0).toString().equals("Empiricism"));
		assertEquals(2, history.getCount());
		assertEquals("Francis Bacon", history.getItemAtPosition(1).toString());

		app.promptClearCacheDialog();
		// Confirming the clear-cache dialog empties the history list, which updates
		// asynchronously.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.waitFor(() -> history.getCount() == 0);
		assertEquals(0, history.getCount());
	}

	@Test
	public void theLeftDrawerOpensARandomArticleAndTheMainPage() throws Exception {
		View drawer = ui.getDrawers().getLeftDrawer();
		// The random button loads one of several titles; the test waits for the abstract to change
		// and pulls the title out of the page's title element.
		String before = shown(abstractView);
		drawer.findViewById(R.id.btn_drawer_random).performClick();
		AppStart.waitFor(() -> !shown(abstractView).equals(before));
		String title = shown(abstractView).replaceAll("(?s).*<title>(.*)</title>.*", "$1");
		assertTrue(title, title.matches("Francis Bacon|Empiricism|Knowledge|Scientific method"));

		drawer.findViewById(R.id.btn_drawer_main).performClick();
		// The main page goes into the full-article view as a URL ending in the main page path, and
		// the pager moves to page 1.
		WebView article = (WebView) ui.getArticleView().findViewById(R.id.wv_full_article);
		assertTrue(shadowOf(article).getLastLoadedUrl().endsWith("/en/wiki/Main_Page"));
		assertEquals(1, ui.getViewPager().getCurrentItem());
	}

	@Test
	public void offlineTheSearchesAreRefusedUntilTheConnectionIsBack() throws Exception {
		TextView info = (TextView) activity.getSupportActionBar().getCustomView();
		connect(false);
		// Offline, the action bar shows the no-connection text, and a search or the main-page
		// button gives a toast instead of loading; the second toast is checked only with
		// startsWith.
		assertEquals(activity.getString(R.string.no_connection), info.getText().toString());
		search("Empiricism", null);
		assertEquals(" Needs an Internet connection. ", ShadowToast.getTextOfLatestToast());
		ui.getDrawers().getLeftDrawer().findViewById(R.id.btn_drawer_main).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(" Needs an Internet connection. "));

		connect(true);
		// Back online, the action bar shows the current page title again and searches load.
		assertEquals(app.getCurrentPageTitle(), info.getText().toString());
		search("Empiricism", "<title>Empiricism</title>");
		// the feed check of the connection regained is over before the next test
		AppStart.waitFor(() -> !WikiTask.isWorking());
		assertEquals(9, app.getAppData().getFeedType("en"));
	}

	/**
	 * Counts every widget-update broadcast the application has sent so far; callers compare with a
	 * count taken earlier, since older broadcasts stay in the list.
	 */
	private int widgetUpdates() {
		int n = 0;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			n += AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(intent.getAction()) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void theFeedCheckOfAConnectionRegainedAndAFeedLoadAtOnceBothEnd() throws Exception {
		WikiInfoLoader.clearList();
		int before = widgetUpdates();
		// each tells the widgets when it is over
		app.loadFeaturedFeed();
		WidgetManager.getInstance(activity).checkFeed(activity);
		AppStart.waitFor(() -> widgetUpdates() == before + 2 && !WikiTask.working);
		assertEquals(before + 2, widgetUpdates());
		assertEquals(2, feedList().getCount());
	}

	@Test
	public void aPausedAppIsNotToldAndLetsGoOfItsReceiverOnce() {
		// While paused, the monitor isn't told of the lost connection and still reports connected;
		// onDestroy then runs after the pause, and the test passes only if it completes without
		// throwing.
		app.onPause();
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		assertTrue(app.getNetworkMonitor().isNetworkConnected());
		app.onDestroy();
	}
}
