/*
 * Builds the main screen in code and passes nearly every activity callback to the shared
 * controller, after the framework's own handling. onCreate keeps a set order. First the controller
 * is initialized if needed, then the theme is applied. Next the controller gets this activity as
 * its context and builds the UI. Only then does the UI get its container and the action bar's
 * custom title view, before the controller's creation checks run.
 */
package au.com.dalvetra.wt;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import au.com.dalvetra.wt.ui.InformationView;
import au.com.dalvetra.wt.ui.UI;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * The main screen. The controller builds its UI and gets its lifecycle, menu, key and result calls.
 */
public class WikieTakieScreenSlidesActivity extends SherlockFragmentActivity {

	private Controller controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		controller = WikieTalkieApp.getApp();
		// started again without the launcher, e.g. after the process was ended
		if (!controller.isAppReady()) {
			// Here the initialization runs on the main thread and blocks until done, since the UI
			// built below depends on it.
			controller.initializeOnBackground(getApplicationContext());
		}
		// the window is built with the theme set before super.onCreate
		setTheme(controller.getSettings().getThemeId());
		super.onCreate(savedInstanceState);

		// Both the activity context and the general context point at this activity. Other screens
		// may repoint the general one, which onResume restores.
		controller.setActivityContext(this);
		controller.setContext(this);
		// createUi must run before getUi and before any ui call below.
		controller.createUi();
		UI ui = controller.getUi();

		FrameLayout container = new FrameLayout(this);
		setContentView(container);
		// The UI fills this plain frame; its views do not come from a layout resource.
		ui.assignMainUiContainer(container);

		// the information view is the action bar's title strip
		InformationView infoView = new InformationView(this);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(infoView);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		ui.setInformationView(infoView);

		ui.onCreateMainActivity(this);
		controller.onCreateCheck();
		controller.onFinishActivityCreation();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The controller also gets the saved state here, after the views have restored theirs.
		controller.onPostCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// back in front, e.g. from the preferences, which pointed the controller at themselves
		controller.setContext(this);
		controller.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		controller.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		controller.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		controller.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		controller.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		controller.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		controller.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The controller sees each key first. The framework's handling, such as back, runs only
		// when the controller returns false.
		return controller.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return controller.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return controller.onKeyLongPress(keyCode, event) || super.onKeyLongPress(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The items come from the menu resource; onPrepareOptionsMenu adjusts them each time the
		// menu is shown.
		getSupportMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * The controller sets up the items for the current view; the menu is always shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		controller.onPrepareOptionsMenu(menu);
		return true;
	}

	/**
	 * The controller answers true for an item it did not handle.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// E.g. if the controller returns false, the result is true and super is not called. If it
		// returns true, super decides.
		return !controller.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
	}
}
