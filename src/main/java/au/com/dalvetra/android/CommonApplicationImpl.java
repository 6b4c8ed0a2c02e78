/*
 * Serves as the process-wide application object through the static instance, which
 * AndroidSettings.hasAd also reads. initializeInstance makes it by reflection when the platform
 * has not, attaches a base context, then runs the main-thread stage before the background stage.
 * Afterwards it holds the main activity, shows dialogs built by DialogFactory, routes the back key
 * to the UI and decides the ad status.
 */
package au.com.dalvetra.android;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.Observer;

/**
 * The Application of an app with one main activity. The app starts in two stages, one on the
 * main thread and one that may run in the background.
 */
public abstract class CommonApplicationImpl extends Application implements Observer {

	/**
	 * The first instance made; subclasses set it.
	 */
	protected static CommonApplicationImpl instance;

	protected Context context;
	protected Activity mainActivity;
	protected Handler msgHandler;
	protected int backKeyCount;
	protected boolean hasAd;
	/**
	 * Shown after the app name in the About dialog.
	 */
	protected String version;

	protected Class<?> mainActivityClass;
	protected Class<?> splashScreenClass;
	protected Class<?> preferenceActivityClass;

	/**
	 * Makes the instance of cls when there is none, and runs both start-up stages when the
	 * instance has no context yet.
	 */
	public static void initializeInstance(Context context, Class<?> cls) {
		if (instance == null) {
			try {
				// The new object is not kept here; instance is set only if the constructor of cls
				// assigns it, which the next check relies on.
				cls.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				// Reflective failures, such as a class without a no-argument constructor, become
				// unchecked.
				throw new IllegalStateException(e);
			}
		}
		// A null context marks start-up as not yet run; only setContext sets it, so if neither
		// stage calls it, every later call runs both stages again.
		if (instance.context == null) {
			if (instance.getBaseContext() == null) {
				// A base context can be attached only once, hence the check; the application
				// context keeps the instance from holding an Activity.
				instance.attachBaseContext(context.getApplicationContext());
			}
			instance.initializeOnMainThread(context);
			// Both stages run here one after the other on the calling thread.
			instance.initializeOnBackground(context);
		}
	}

	public abstract void initializeOnMainThread(Context context);

	public abstract void initializeOnBackground(Context context);

	public abstract CommonUI getUi();

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public Activity getActivityContext() {
		return mainActivity;
	}

	public void setMainActivityClass(Class<?> cls) {
		mainActivityClass = cls;
	}

	public void setSplashScreenClass(Class<?> cls) {
		splashScreenClass = cls;
	}

	public void setPreferenceActivityClass(Class<?> cls) {
		preferenceActivityClass = cls;
	}

	public Class<?> getPreferenceActivityClass() {
		return preferenceActivityClass;
	}

	/**
	 * Shows the dialog unless its activity is finishing.
	 */
	public void showDialog(Dialog dialog) {
		// A context that is not an Activity always shows the dialog.
		if (!(context instanceof Activity && ((Activity) context).isFinishing())) {
			dialog.show();
		}
	}

	/**
	 * The About dialog: name, version and copyright, the credits and the acknowledgements (its one
	 * caller always asks for them).
	 */
	public void showInfo(boolean withAcknowledgement) {
		View view = LayoutInflater.from(context).inflate(R.layout.info_dialog, null);
		((TextView) view.findViewById(R.id.info_app_desc)).setText(context.getString(R.string.app_name) + " "
				+ version + "\n" + context.getString(R.string.app_copyright));

		showDialog(DialogFactory.getBuilder(context, -1).setTitle(R.string.infoAbout).setView(view)
				.setPositiveButton(R.string.alert_dialog_ok, DialogFactory.dismissMeListener).create());
	}

	/**
	 * The UI handles the back key first; otherwise the app quits.
	 */
	public void onBackKeyPressed() {
		if (!(getUi() instanceof CommonUIBase && ((CommonUIBase) getUi()).onBackKey())) {
			quit();
		}
	}

	protected void quit() {
		quitOrRestart(false);
	}

	/**
	 * Ends the main activity, or recreates it, e.g. so that a new theme applies.
	 */
	public void quitOrRestart(boolean restart) {
		if (mainActivity != null) {
			if (restart) {
				mainActivity.recreate();
			} else {
				mainActivity.finish();
			}
		}
	}

	/**
	 * Ads show where the app is set to show them; an app from the Play Store shows them only
	 * when set so as well.
	 */
	public void setAdStatus(Context context) {
		Resources res = context.getResources();
		// With showAd true and showAd4GooglePlayStoreApp false, a Play Store install gets no ads
		// while a sideloaded one does.
		hasAd = res.getBoolean(R.bool.showAd)
				&& (res.getBoolean(R.bool.showAd4GooglePlayStoreApp) || !new AndroidMarket(context).isFromGooglePlayStore());
	}
}
