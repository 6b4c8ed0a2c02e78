/*
 * Mirrors three stored preferences, the theme, the first-run flag and the data storage path, in
 * fields and writes each change straight back, while the light-theme and cache flags live only in
 * memory. The constructor only gathers locale, preferences and market; loadPreferences must run
 * before the getters give stored values, and until then themeId is 0, isFirstTimeRun false and the
 * data path null. Ad status comes from the application instance, not from these preferences.
 */
package au.com.dalvetra.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;

import au.com.dalvetra.CommonSettings;

import java.io.File;
import java.util.Locale;

/**
 * Settings of an Android app kept in SharedPreferences. The constructor only opens the default
 * preferences; subclasses may replace prefs before they call loadPreferences.
 */
public class AndroidSettings extends CommonSettings {

	/**
	 * Keys of the stored values; renaming one makes saved values unreadable, and loadPreferences
	 * then falls back to its defaults.
	 */
	private static final String PREF_THEME = "pref_theme";
	private static final String PREF_FIRST_TIME_RUN = "pref_first_time_run";
	private static final String PREF_DATA_STORAGE_PATH = "pref_data_storage_path";

	protected Context context;
	protected SharedPreferences prefs;
	protected Locale locale;
	protected int themeId;

	private AndroidMarket market;
	private boolean lightThemeUsed;
	private boolean cacheEnabled;
	private boolean firstTimeRun;
	private String dataStoragePath;

	public AndroidSettings(Context context) {
		this.context = context;
		// Read once here, so a locale change later in the process is not seen through getLocale.
		locale = context.getResources().getConfiguration().locale;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		market = new AndroidMarket(context);
	}

	/**
	 * A missing theme reads as -1.
	 */
	public void loadPreferences() {
		themeId = prefs.getInt(PREF_THEME, -1);
		// Defaults to true, so a fresh install, with nothing stored, counts as the first run.
		firstTimeRun = prefs.getBoolean(PREF_FIRST_TIME_RUN, true);
		// Until updateDataStoragePath saves a path, the primary external storage is used.
		dataStoragePath = prefs.getString(PREF_DATA_STORAGE_PATH,
				Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	/**
	 * Records that the first run is over.
	 */
	protected void onFirstTimeRun() {
		firstTimeRun = false;
		// Persisting it means the next loadPreferences, even in a new process, reads false.
		updatePreference(PREF_FIRST_TIME_RUN, false);
	}

	public boolean isFirstTimeRun() {
		return firstTimeRun;
	}

	public void hasRunFirstTime() {
		// Delegates so that subclasses overriding onFirstTimeRun also change what this public call
		// does.
		onFirstTimeRun();
	}

	public boolean checkNetworkState() {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, which counts as offline here.
		return info != null && info.isConnected();
	}

	public Locale getLocale() {
		return locale;
	}

	public File getCacheDir() {
		return context.getCacheDir();
	}

	public AndroidMarket getMarket() {
		return market;
	}

	public int getThemeId() {
		return themeId;
	}

	public void updateThemePreference(int id) {
		themeId = id;
		updatePreference(PREF_THEME, id);
	}

	public boolean isLightThemeUsed() {
		return lightThemeUsed;
	}

	public void setLightThemeUsed(boolean used) {
		lightThemeUsed = used;
	}

	/**
	 * The app's ad status, as setAdStatus left it.
	 */
	public boolean hasAd() {
		// A null instance, as before the application object is made, reads as no ad.
		return CommonApplicationImpl.instance != null && CommonApplicationImpl.instance.hasAd;
	}

	public boolean toShowDonation() {
		return context.getResources().getBoolean(R.bool.showDonation);
	}

	public boolean hasVoiceRecognitionService() {
		return SpeechRecognizer.isRecognitionAvailable(context);
	}

	public boolean hasVoiceRecoginitionActivity() {
		// Asks whether any activity handles the recognize-speech intent, whereas
		// hasVoiceRecognitionService asks for the recognition service itself.
		return !context.getPackageManager()
				.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isEmpty();
	}

	public boolean isCacheEnabled() {
		return cacheEnabled;
	}

	public void setCacheEnabled(boolean enabled) {
		cacheEnabled = enabled;
	}

	public void setCheckBoxSummary(CheckBoxPreference pref, boolean enabled) {
		pref.setSummary(enabled ? R.string.enabled : R.string.disabled);
	}

	public void updatePreference(String key, boolean value) {
		// commit writes to storage on the calling thread before returning; each of the three
		// overloads saves one value at a time.
		prefs.edit().putBoolean(key, value).commit();
	}

	public void updatePreference(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public void updatePreference(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public String getDataStoragePath() {
		return dataStoragePath;
	}

	public void updateDataStoragePath(String path) {
		dataStoragePath = path;
		updatePreference(PREF_DATA_STORAGE_PATH, path);
	}

	/**
	 * The OBB folder on the data storage, e.g. "/sdcard/Android/obb/com.example.app".
	 */
	public String getAppObbPath() {
		return dataStoragePath + "/Android/obb/" + context.getPackageName();
	}
}
