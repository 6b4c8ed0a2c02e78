/*
 * Opens the preference activity, the theme chooser and the menu dialogs from the launched main
 * activity, and checks that choices reach the running app and its saved settings. openPrefs()
 * builds the preference activity from the intent the main activity last started for a result, so a
 * test must first tap something that starts it. click() finds a preference by key in the root
 * adapter and clicks it, choose() picks a row from the latest dialog's list, and pick() joins the
 * two for a list preference. Each helper idles the main looper so that posted listeners run before
 * the next assertion.
 */
package au.com.dalvetra.wt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;

import au.com.dalvetra.wiki.WikiSettings;
import au.com.dalvetra.wiki.wiki.WikiApi;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The preferences, the theme chooser, About, Rate and Share, opened from the running app.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceJobsTest {
	private WikieTakieScreenSlidesActivity main;
	private WikieTalkieApp app;
	private WikieTalkieSettings settings;
	private WikieTalkiePreferenceActivity prefs;

	@Before
	public void start() throws Exception {
		main = AppStart.launch();
		app = (WikieTalkieApp) WikieTalkieApp.getApp();
		settings = app.getSettings();
	}

	@After
	public void stop() throws Exception {
		AppStart.stop();
	}

	/** Starts the preference activity that the main screen asked for. */
	private ActivityController<WikieTalkiePreferenceActivity> openPrefs() {
		// The recorded start is taken off the shadow's queue, so a second call needs another start
		// of the activity first.
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		ActivityController<WikieTalkiePreferenceActivity> controller =
				Robolectric.buildActivity(WikieTalkiePreferenceActivity.class, intent).setup();
		prefs = controller.get();
		return controller;
	}

	private void click(String key) {
		PreferenceScreen screen = prefs.getPreferenceScreen();
		ListAdapter items = screen.getRootAdapter();
		// Every item whose key matches is clicked, with a null view and id 0; a key that isn't on
		// the root screen clicks nothing and raises no error.
		for (int i = 0; i < items.getCount(); i++) {
			if (key.equals(((Preference) items.getItem(i)).getKey())) {
				screen.onItemClick(null, null, i, 0);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void choose(int item) {
		dialog().getListView().performItemClick(null, item, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void pick(String key, String value) {
		click(key);
		// The row index comes from the value rather than a fixed number, so reordering the list's
		// entries doesn't break the test; an unknown value gives -1.
		choose(((ListPreference) prefs.findPreference(key)).findIndexOfValue(value));
	}

	@Test
	public void preferenceChangesReachTheApp() throws Exception {
		// the device's speech engine speaks English and has started
		ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
		// English is marked available before the init listener is fired with success by hand, and
		// the looper is idled so the app's speech setup completes before the settings open.
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		shadowOf(Looper.getMainLooper()).idle();
		app.getUi().getDrawers().getLeftDrawer().findViewById(R.id.btn_drawer_settings).performClick();
		openPrefs();

		pick(WikieTalkiePreferenceActivity.KEY_PREFERENCE_LANGUAGE_LIST, "fr");
		// Choosing fr as the voice language moves the API domain and the action bar's language
		// label with it.
		assertEquals("fr", WikiApi.getInstance().getApiConfig().getDomain());
		TextView langInfo = (TextView) main.getWindow().getDecorView().findViewById(R.id.wiki_lang_text);
		assertEquals("Français", langInfo.getText().toString());

		// the target wiki moved with the voice language and the list ticks it; the former one can be picked
		assertEquals("fr", ((ListPreference) prefs.findPreference(WikieTalkiePreferenceActivity.KEY_PREFERENCE_TARGET_LIST)).getValue());
		// With crosslink turned on, the target can differ from the voice language: picking en
		// moves the API domain back to en while the voice language stays fr.
		click(WikieTalkiePreferenceActivity.KEY_PREFERENCE_CROSSLINK_STATUS);
		pick(WikieTalkiePreferenceActivity.KEY_PREFERENCE_TARGET_LIST, "en");
		assertTrue(settings.isCrosslinkOn());
		assertEquals("en", WikiApi.getInstance().getApiConfig().getDomain());

		click(WikieTalkiePreferenceActivity.KEY_PREFERENCE_CROSSLINK_FALLBACK_STATUS);
		// Turning the fallback off leaves crosslink itself on.
		assertFalse(settings.getCrosslinkFallback());
		assertTrue(settings.isCrosslinkOn());

		pick(WikieTalkiePreferenceActivity.KEY_PREFERENCE_SEARCH_MODE, "1");
		click(WikieTalkiePreferenceActivity.KEY_PREFERENCE_AUTO_LOAD_FULL_ARTICLE);
		click(WikieTalkiePreferenceActivity.KEY_PREFERENCE_WITH_SSL);
		click(WikieTalkiePreferenceActivity.KEY_PREFERENCE_CACHE_STATUS);
		click(WikieTalkiePreferenceActivity.KEY_PREFERENCE_TTS_STATUS);
		// The speech toggle on the main view is checked by the resource its background was created
		// from, which should be the on drawable.
		View tts = app.getUi().getMainView().findViewById(R.id.tb_tts_status);
		assertEquals(R.drawable.tts_on, shadowOf(tts.getBackground()).getCreatedFromResId());
		assertTrue(WikiSettings.isSecureConnectionEnabled());
		assertFalse(settings.isCacheEnabled());

		// The seek bar lives inside the preference's own view, so that view is built here against
		// the preference list; one DPAD_RIGHT press gives 18, which the page style then uses.
		SeekBar fontSize = (SeekBar) prefs.findPreference(WikieTalkiePreferenceActivity.KEY_PREFERENCE_PAGE_FONT_SIZE)
				.getView(null, prefs.getListView()).findViewById(au.com.dalvetra.android.R.id.seekBarPrefSeekBar);
		fontSize.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		assertTrue(new au.com.dalvetra.wiki.wiki.WikiPage().createStyleAndScript().contains("body { font-size: 18px; }"));

		// what was saved is what the app reads on its next start
		WikieTalkieSettings saved = new WikieTalkieSettings(app, app.getResourceManager());
		assertEquals("fr", saved.getFavoriteVoiceRegcontionLanguage());
		assertEquals("en", saved.getTargetDomain());
		assertFalse(saved.getCrosslinkFallback());
		assertEquals(1, saved.getSearchMode());
		assertTrue(saved.isAutoLoadFullPageOn());
		assertFalse(saved.isCacheEnabled());
		assertTrue(saved.isTtsOn());
		assertEquals(18, saved.getFontSize());

		// These last three clicks only check what each opens: the clear-cache prompt, a theme list
		// of two entries, and the donation activity.
		click(WikieTalkiePreferenceActivity.KEY_PREFERENCE_BUTTON_CLEAR_CACHE);
		assertEquals(main.getString(R.string.clear_cache_prompt), shadowOf(dialog()).getMessage().toString());
		click(WikieTalkiePreferenceActivity.KEY_PREFERENCE_BUTTON_THEME);
		assertEquals(2, dialog().getListView().getCount());
		click(WikieTalkiePreferenceActivity.KEY_PREFERENCE_BUTTON_DONATE);
		assertEquals(DonationActivity.class.getName(), shadowOf(prefs).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void themeChooserSavesTheThemeAndRestarts() throws Exception {
		// the chooser of the main menu, after the preferences were opened and closed
		shadowOf(main).clickMenuItem(R.id.menuItemPreferences);
		// The main activity is paused and resumed by hand around the preference activity's whole
		// life, as when that activity is opened and closed over it, before the theme chooser is
		// used.
		Instrumentation instrumentation = new Instrumentation();
		instrumentation.callActivityOnPause(main);
		ActivityController<WikieTalkiePreferenceActivity> closing = openPrefs();
		prefs.onBackPressed();
		closing.pause().stop().destroy();
		instrumentation.callActivityOnResume(main);

		shadowOf(main).clickMenuItem(R.id.menuItemThemes);
		// Choosing item 0 doesn't destroy the main activity; item 1 saves the dark theme in memory
		// and in storage and replaces the activity with a new one using that theme, whose abstract
		// page links the dark stylesheet.
		choose(0);
		assertFalse(main.isDestroyed());
		shadowOf(main).clickMenuItem(R.id.menuItemThemes);
		choose(1);

		assertEquals(R.style.AppTheme_Dark, settings.getThemeId());
		assertEquals(R.style.AppTheme_Dark, new WikieTalkieSettings(app, app.getResourceManager()).getThemeId());
		Activity restarted = app.getActivityContext();
		assertTrue(main.isDestroyed() && restarted != main);
		assertEquals(R.style.AppTheme_Dark, restarted.getThemeResId());
		assertTrue(AppStart.shown(AppStart.abstractView()).contains("<link rel=\"stylesheet\" href=\"dark.css\"/>"));
	}

	@Test
	public void aboutRateAndShare() throws Exception {
		shadowOf(main).clickMenuItem(R.id.menuItemAbout);
		TextView about = (TextView) dialog().findViewById(R.id.info_app_desc);
		// The About text begins with the app's name followed by a space.
		assertTrue(about.getText().toString().startsWith(main.getString(R.string.app_name) + " "));

		shadowOf(main).clickMenuItem(R.id.menuItemRate);
		// Rate starts an activity whose data is the store's details URI for the package.
		assertEquals("market://details?id=au.com.dalvetra.wt", shadowOf(main).getNextStartedActivity().getDataString());

		AppStart.search("Francis Bacon", "English philosopher");
		// Share wraps a SEND intent in a chooser; its text is the title, the article's opening and
		// then the article URL on a line of its own, with the server's port matched by \d+.
		shadowOf(main).clickMenuItem(R.id.menuItemShare);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Francis Bacon", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).matches(
				"(?s)Francis Bacon \\(1561.*English philosopher.* \nhttp://127\\.0\\.0\\.1:\\d+/en/wiki/Francis_Bacon"));
	}

	@Test
	public void theVoiceLanguageButtonOpensTheListAndClosesAfterTheChoice() throws Exception {
		// The voice-language button in the action bar opens the preferences; picking de from the
		// list sets the language and finishes the preference activity at once.
		main.getWindow().getDecorView().findViewById(R.id.actionbar_wiki_info_button).performClick();
		openPrefs();
		choose(((ListPreference) prefs.findPreference(WikieTalkiePreferenceActivity.KEY_PREFERENCE_LANGUAGE_LIST))
				.findIndexOfValue("de"));
		assertEquals("de", settings.getFavoriteVoiceRegcontionLanguage());
		assertTrue(prefs.isFinishing());
	}
}
