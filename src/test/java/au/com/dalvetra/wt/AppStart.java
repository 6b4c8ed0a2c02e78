/*
 * Starts the whole app under Robolectric with native graphics, on a fixed 360 by 640 dp xhdpi
 * screen, against a WikipediaStandIn it starts itself. launch resets the app's static state, runs
 * SplashScreen, and builds the main activity from the intent the splash starts. It then waits for
 * the UI, the recommendations tab and the network check. stop waits for background tasks to finish
 * and stops the server. waitFor, and the helpers built on it, advance the main looper by hand
 * between checks.
 */
package au.com.dalvetra.wt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;

import au.com.dalvetra.android.CommonApplicationImpl;
import au.com.dalvetra.stubs.WikipediaStandIn;
import au.com.dalvetra.wiki.WikiSettings;
import au.com.dalvetra.wt.data.WikieTalkieAppDataSource;
import au.com.dalvetra.wt.ui.SearchInputView;
import au.com.dalvetra.wt.ui.UI;
import au.com.dalvetra.wt.web.WikiInfoLoader;
import au.com.dalvetra.wt.web.WikiTask;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.TwitterStandIn;

/**
 * The start: the app with its stand-ins, from the launcher to the main screen, drawn to
 * target/start.png. Run with mvn -B test -Dtest=AppStart (not part of the default test run).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
	/**
	 * Shared by launch() and stop(): stop() stops the server that the latest launch() started, so
	 * each launch needs its own stop.
	 */
	private static WikipediaStandIn wikipedia;

	@Test
	public void start() throws Exception {
		TwitterStandIn twitter = new TwitterStandIn();
		twitter.point();
		View screen = launch().getWindow().getDecorView();

		// Sized from the decor view as laid out; at xhdpi each dp is two pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		// PNG is lossless and ignores the quality argument.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The Twitter server is stopped first; stop() then waits out the app's work and stops the
		// wiki.
		twitter.stop();
		stop();
	}

	/**
	 * Starts a wiki stand-in of its own and launches the app against it; stop() stops it.
	 */
	static WikieTakieScreenSlidesActivity launch() throws Exception {
		wikipedia = new WikipediaStandIn();
		return launch(wikipedia.start());
	}

	static void stop() throws Exception {
		// the app's background loading is over and its result handled before the next test starts
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(() -> !WikiTask.isWorking() && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty());
		// Work that finished on the pool may still have results posted to the main thread. The
		// pause and idle let them run before the next wait.
		Thread.sleep(50);
		shadowOf(Looper.getMainLooper()).idle();
		// the network check of this test is over before its wiki goes
		waitFor(() -> NetworkMonitor.getInstance().getJob() != 0);
		wikipedia.stop();
	}

	/**
	 * Points the app at the wiki on wikiHost, launches the launcher and waits for the main screen
	 * to show its pages and the featured feed, which selects its own tab when it arrives, and for
	 * the app to find the wiki.
	 */
	private static WikieTakieScreenSlidesActivity launch(String wikiHost) throws Exception {
		// the app of this test is the one the app's static parts talk to
		Field instance = CommonApplicationImpl.class.getDeclaredField("instance");
		instance.setAccessible(true);
		WikieTalkieApp started = (WikieTalkieApp) RuntimeEnvironment.getApplication();
		instance.set(null, started);
		// a process of its own: the app's database and feed of an earlier test are not this one's
		WikieTalkieAppDataSource.createInstance(started);
		started.setAppData(WikieTalkieAppDataSource.getInstance());
		// The host is set before the splash starts, so whatever the app fetches at start goes to
		// wikiHost.
		WikiInfoLoader.clearList();
		WikiSettings.setHost(wikiHost);

		SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		// The splash moves on asynchronously. Its started intent is only peeked while waiting,
		// then taken to build the main activity.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent main = shadowOf(splash).getNextStartedActivity();
		WikieTakieScreenSlidesActivity activity = Robolectric.buildActivity(WikieTakieScreenSlidesActivity.class, main)
				.setup().get();
		// The launch counts as done only when all three conditions hold. waitFor gives up after 10
		// s without failing, so a slow start shows up later as a failed assertion.
		waitFor(() -> {
			UI ui = WikieTalkieApp.getApp().getUi();
			return ui.isReady() && ui.getMainView().getMixedTabView().hasTab("recommendations")
					&& WikieTalkieApp.getApp().getNetworkMonitor().hasInternet();
		});
		return activity;
	}

	/**
	 * Runs the main thread until the condition holds, for up to 10 s.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// The condition is checked before each round, so one that is already true costs no wait.
		// 500 rounds of 20 ms give the 10 s limit, and reaching it is not reported.
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One more idle runs whatever was posted after the last check, even when the loop never
		// looped.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static WebView abstractView() {
		return (WebView) WikieTalkieApp.getApp().getUi().getMainView().findViewById(R.id.wv_abstract);
	}

	/**
	 * The page the view was given last
	 */
	static String shown(WebView view) {
		return shadowOf(view).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Runs the main thread until the view shows the text, and asserts it does.
	 */
	static void waitUntil(WebView view, String text) throws Exception {
		waitFor(() -> shown(view).contains(text));
		// Asserted again because waitFor returns quietly on timeout.
		assertTrue(shown(view).contains(text));
	}

	/**
	 * Submits the query in the search input; with a text, waits until the abstract shows it.
	 */
	static void search(String query, String text) throws Exception {
		SearchInputView input = WikieTalkieApp.getApp().getUi().getSearchInputView();
		input.requestFocus();
		input.setText(query);
		// Submits as the keyboard's search key would. With a null text, the caller checks the
		// outcome itself.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		if (text != null) {
			waitUntil(abstractView(), text);
		}
	}
}
