package au.com.dalvetra.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import java.util.Observable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CommonApplicationImplTest {

	public static class App extends CommonApplicationImpl {
		boolean uiTakesBack;
		int stages;

		public App() {
			instance = this;
		}

		@Override
		public void initializeOnMainThread(Context context) {
			this.context = context;
			stages++;
		}

		@Override
		public void initializeOnBackground(Context context) {
			stages++;
		}

		@Override
		public CommonUI getUi() {
			return new CommonUIBase() {
				@Override
				public boolean onBackKey() {
					return uiTakesBack;
				}

				@Override
				public void setOrientation(int orientation) {
				}
			};
		}

		@Override
		public void update(Observable observable, Object data) {
		}
	}

	@Test
	public void initializeInstanceMakesTheAppAndRunsBothStages() {
		CommonApplicationImpl.instance = null;
		Activity activity = Robolectric.setupActivity(Activity.class);
		CommonApplicationImpl.initializeInstance(activity, App.class);
		App app = (App) CommonApplicationImpl.instance;
		assertSame(activity, app.getContext());
		assertTrue(app.stages == 2 && app.getPackageName() != null);

		CommonApplicationImpl.initializeInstance(activity, App.class);
		assertTrue(app.stages == 2);
	}

	@Test
	public void backKeyGoesToTheUiFirstThenQuits() {
		App app = new App();
		app.mainActivity = Robolectric.setupActivity(Activity.class);
		app.uiTakesBack = true;
		app.onBackKeyPressed();
		assertFalse(app.mainActivity.isFinishing());

		app.uiTakesBack = false;
		app.onBackKeyPressed();
		assertTrue(app.mainActivity.isFinishing());
	}

	@Test
	public void aboutDialogShowsNameAndVersion() {
		App app = new App();
		app.context = Robolectric.setupActivity(Activity.class);
		app.version = "1.0";
		app.showInfo(true);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(((TextView) dialog.findViewById(R.id.info_app_desc)).getText().toString().startsWith("Wikie Talkie 1.0"));
	}
}
