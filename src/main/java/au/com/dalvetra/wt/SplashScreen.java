/*
 * Routes the launch by the controller's ready flag: either straight to the main screen, or first
 * through the background initialization on a worker thread. The main screen is then opened back on
 * the UI thread.
 */
package au.com.dalvetra.wt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher. The main-thread stage of the app has run in Application.onCreate; this runs the
 * background stage, if it has not run yet, and then opens the main activity.
 */
public class SplashScreen extends Activity implements SplashScreenMessageListener {

	private Controller controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		controller = WikieTalkieApp.getApp();

		if (controller.isAppReady()) {
			onAppInitialized();
		} else {
			startBackgroundTasks();
		}
	}

	@Override
	public void startBackgroundTasks() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Uses the application context, which stays valid even if this activity is gone
				// while the thread runs.
				controller.initializeOnBackground(getApplicationContext());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onAppInitialized();
					}
				});
			}
		}, "AppInitializer").start();
	}

	@Override
	public void onAppInitialized() {
		startActivity(new Intent(this, WikieTakieScreenSlidesActivity.class));
		// Finished so that pressing back on the main screen does not return here.
		finish();
	}

	@Override
	public void onAdLoaded() {
	}
}
