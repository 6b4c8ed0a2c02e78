package au.com.dalvetra.wt;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import au.com.dalvetra.android.CommonApplicationImpl;
import au.com.dalvetra.stubs.WikipediaStandIn;
import au.com.dalvetra.wiki.WikiSettings;
import au.com.dalvetra.wt.data.WikieTalkieAppDataSource;
import au.com.dalvetra.wt.ui.UI;
import au.com.dalvetra.wt.web.WikiInfoLoader;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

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

	@Test
	public void start() throws Exception {
		WikipediaStandIn wikipedia = new WikipediaStandIn();
		TwitterStandIn twitter = new TwitterStandIn();
		twitter.point();
		View screen = launch(wikipedia.start()).getWindow().getDecorView();

		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream("target/start.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		twitter.stop();
		wikipedia.stop();
	}

	/**
	 * Points the app at the wiki on wikiHost, launches the launcher and waits for the main screen
	 * to show its pages and the featured feed, which selects its own tab when it arrives.
	 */
	static WikieTakieScreenSlidesActivity launch(String wikiHost) throws Exception {
		// the app of this test is the one the app's static parts talk to
		Field instance = CommonApplicationImpl.class.getDeclaredField("instance");
		instance.setAccessible(true);
		WikieTalkieApp started = (WikieTalkieApp) RuntimeEnvironment.getApplication();
		instance.set(null, started);
		// a process of its own: the app's database and feed of an earlier test are not this one's
		WikieTalkieAppDataSource.createInstance(started);
		started.setAppData(WikieTalkieAppDataSource.getInstance());
		WikiInfoLoader.clearList();
		WikiSettings.setHost(wikiHost);

		final SplashScreen splash = Robolectric.setupActivity(SplashScreen.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(splash).peekNextStartedActivity() != null;
			}
		});
		Intent main = shadowOf(splash).getNextStartedActivity();
		WikieTakieScreenSlidesActivity activity = Robolectric.buildActivity(WikieTakieScreenSlidesActivity.class, main)
				.setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				UI ui = WikieTalkieApp.getApp().getUi();
				return ui.isReady() && ui.getMainView().getMixedTabView().hasTab("recommendations");
			}
		});
		return activity;
	}

	/**
	 * Runs the main thread until the condition holds, for up to 10 s.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
