/*
 * Holds one shared instance that tells the app's home-screen widgets to refresh. It can do so at
 * once, or after refreshing the feed on a worker thread so that network work stays off the
 * caller's thread.
 */
package au.com.dalvetra.wt.gadget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import au.com.dalvetra.wt.web.WikiInfoLoader;

/**
 * Keeps the app's home-screen widgets in step with the featured feed.
 */
public class WidgetManager {
	private static WidgetManager instance;

	public static synchronized WidgetManager getInstance(Context context) {
		if (instance == null) {
			// The context argument is not kept, so the instance holds no reference to an activity.
			instance = new WidgetManager();
		}
		return instance;
	}

	/**
	 * Asks the app's widgets to update from the feed.
	 */
	public void sendWidgetDataChangeMessage(Context context) {
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// Limiting the broadcast to this package means only this app's widget providers receive
		// it.
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * Refreshes the feed off the main thread, then updates the widgets.
	 */
	public void checkFeed(Context context) {
		// The application context is used so that the thread does not keep an activity alive.
		final Context appContext = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				WikiInfoLoader.check(appContext);
				// Runs only after check returns, so the widgets read the refreshed feed.
				sendWidgetDataChangeMessage(appContext);
			}
		}, "FeedCheck").start();
	}
}
