/*
 * Robolectric tests that work the launched app through its talk button, TTS toggle and settings,
 * checking what reaches the speech recognizer and the text-to-speech engine and what the abstract
 * web view then shows. start gives the shadow device a recognition service, a recognizer activity,
 * a playable beep and English and German speech before AppStart launches the app, and stop ends
 * each launch. The say helper presses the talk button, hands a result list to the latest shadow
 * recognizer and waits for the expected text in the abstract.
 */
package au.com.dalvetra.wt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

/**
 * Voice search, text to speech and crosslink search, from the running app against the wiki
 * stand-in; the device has a recognizer service, a recognizer activity and a TTS engine.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceJobsTest {
	private WikieTakieScreenSlidesActivity activity;
	private Controller app;
	private WebView abstractView;

	@Before
	public void start() throws Exception {
		// Resolve info for SERVICE_INTERFACE lets a query for recognition services, such as
		// SpeechRecognizer.isRecognitionAvailable makes, find one.
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ResolveInfo service = new ResolveInfo();
		service.serviceInfo = new ServiceInfo();
		service.serviceInfo.packageName = "recognizer";
		pm.addResolveInfoForIntent(new Intent(RecognitionService.SERVICE_INTERFACE), service);
		ResolveInfo recognizer = new ResolveInfo();
		recognizer.activityInfo = new ActivityInfo();
		recognizer.activityInfo.packageName = "recognizer";
		pm.addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
		// ShadowMediaPlayer fails on a data source it holds no media info for; this gives the beep
		// resource a 100 ms duration and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://au.com.dalvetra.wt/"
				+ R.raw.walkie_talkie_beep), new ShadowMediaPlayer.MediaInfo(100, 0));
		// The shadow engine reports only added locales as available; English and German are the
		// two languages these tests make it speak.
		ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
		ShadowTextToSpeech.addLanguageAvailability(Locale.GERMAN);

		activity = AppStart.launch();
		app = WikieTalkieApp.getApp();
		abstractView = AppStart.abstractView();
	}

	@After
	public void stop() throws Exception {
		AppStart.stop();
	}

	private TextView info() {
		return (TextView) activity.getSupportActionBar().getCustomView();
	}

	private static SpeechRecognizer recognizer() {
		// Looked up at each use, so shadow triggers and intent checks always reach the recognizer
		// created last.
		return ShadowSpeechRecognizer.getLatestSpeechRecognizer();
	}

	/**
	 * Holds the talk button down and lets it go, as a user does while speaking.
	 */
	private void holdTalkButton() {
		View button = app.getUi().getMainView().findViewById(R.id.wikie_talkie_btn);
		// obtain(downTime, eventTime, action, x, y, metaState): a down and then an up at the
		// origin, both at time 0, make a press with no length.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/**
	 * Says the words to the in-app recognizer and waits for the abstract showing the text.
	 */
	private void say(String words, String text) throws Exception {
		holdTalkButton();
		ArrayList<String> said = new ArrayList<String>();
		said.add(words);
		Bundle results = new Bundle();
		results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, said);
		shadowOf(recognizer()).triggerOnResults(results);
		AppStart.waitUntil(abstractView, text);
	}

	@Test
	public void holdingTheTalkButtonSearchesWhatWasSaid() throws Exception {
		say("empiricism", "<title>Empiricism</title>");
		assertEquals("en", shadowOf(recognizer()).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		ListView results = (ListView) app.getUi().getMainView().findViewById(R.id.lv_any_list);
		// The list may still be empty when the abstract shows, so the test waits for a row before
		// checking that the results tab is current.
		AppStart.waitFor(() -> results.getCount() > 0);
		assertEquals("results", app.getUi().getMainView().getMixedTabView().getCurrentTabTag());

		// not in the English wiki, but in the voice language's other one
		say("induction", "<title>Induction</title>");
	}

	@Test
	public void recognizerErrorsAreShownAndTheSystemRecognizerTakesOver() throws Exception {
		ShadowActivity shadow = shadowOf(activity);
		// Drains the activity starts queued during launch, so the checks below see only starts
		// that the errors cause.
		while (shadow.getNextStartedActivityForResult() != null) {
			// the starts of the launch
		}
		holdTalkButton();
		shadowOf(recognizer()).triggerOnError(SpeechRecognizer.ERROR_SPEECH_TIMEOUT);
		assertEquals(SpeechRecognition.ERROR_MSG_SPEECH_TIMEOUT, info().getText().toString());
		// A speech timeout shows its message but starts no system recognizer.
		assertNull(shadow.peekNextStartedActivityForResult());

		holdTalkButton();
		shadowOf(recognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
		assertEquals(SpeechRecognition.ERROR_MSG_NO_MATCH, info().getText().toString());
		// A no-match error shows its message in red and then starts the system recognizer for
		// result with request code 23.
		assertEquals(Color.RED, info().getCurrentTextColor());
		ShadowActivity.IntentForResult voice = shadow.getNextStartedActivityForResult();
		assertEquals(23, voice.requestCode);
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.intent.getAction());

		ArrayList<String> said = new ArrayList<String>();
		said.add("Francis Bacon");
		// Returning RESULT_OK with the phrase in EXTRA_RESULTS makes the app search it just as an
		// in-app recognizer result would.
		shadow.receiveResult(voice.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, said));
		AppStart.waitUntil(abstractView, "<title>Francis Bacon</title>");
	}

	@Test
	public void aLoadedAbstractIsSpokenInTheTargetLanguage() throws Exception {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The shadow engine keeps the OnInitListener without calling it; calling it with SUCCESS
		// acts as the engine coming ready, and idling the main looper runs the work that queues.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		shadowOf(Looper.getMainLooper()).idle();
		View toggle = app.getUi().getMainView().findViewById(R.id.tb_tts_status);
		assertEquals(View.VISIBLE, toggle.getVisibility());

		say("Francis Bacon", "English philosopher");
		assertNull(shadowOf(tts).getLastSpokenText());

		// One click turns TTS on, so the next abstract's lead is spoken.
		toggle.performClick();
		say("Empiricism", "knowledge comes chiefly from experience");
		assertTrue(shadowOf(tts).getLastSpokenText().startsWith("Empiricism is the view"));

		// German as the voice language (crosslink off) makes German the target language
		WikieTalkieSettings settings = app.getSettings();
		// Changing the voice language and target domain and then informing the observer is
		// expected to move speech to German; the instance created last is fetched and brought up.
		settings.setFavoriteVoiceRegcontionLanguage("de");
		settings.setTargetDomain("de");
		settings.informObserver(WikieTalkieSettings.SETTING_UPDATE_FAVORITE_LANGUAGE);
		tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		say("Empirismus", "Quelle des Wissens");
		// Speaking created no further engine, and the one in use speaks German.
		assertEquals(tts, ShadowTextToSpeech.getLastTextToSpeechInstance());
		assertEquals("de", shadowOf(tts).getCurrentLanguage().getLanguage());
		assertTrue(shadowOf(tts).getLastSpokenText().startsWith("Der Empirismus"));
	}

	@Test
	public void theTtsToggleTurnsOffTtsThatTheSettingsTurnedOn() {
		WikieTalkieSettings settings = app.getSettings();
		settings.setTtsStatus(true);
		// TTS is switched on through the settings, not the toggle; one click on the toggle must
		// still turn it off.
		settings.informObserver(WikieTalkieSettings.SETTING_UPDATE_TTS_STATUS);
		app.getUi().getMainView().findViewById(R.id.tb_tts_status).performClick();
		assertFalse(settings.isTtsOn());
	}

	@Test
	public void crosslinkSearchShowsTheTargetWikisArticle() throws Exception {
		WikieTalkieSettings settings = app.getSettings();
		settings.setCrosslinkOn(true);
		settings.informObserver(WikieTalkieSettings.SETTING_UPDATE_CROSSLINK_ENABLED);
		settings.setFavoriteVoiceRegcontionLanguage("de");
		settings.informObserver(WikieTalkieSettings.SETTING_UPDATE_FAVORITE_LANGUAGE);

		// With crosslink on and German as the voice language, German words lead to the abstract of
		// the English-titled article from the target wiki.
		say("wissenschaftliche methode", "<title>Scientific method</title>");
		assertEquals("de", shadowOf(recognizer()).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
	}

	/** A device whose recognition service gives no recognizer. */
	@Implements(SpeechRecognizer.class)
	public static class NoRecognizer {
		@Implementation
		protected static SpeechRecognizer createSpeechRecognizer(Context context, ComponentName service) {
			return null;
		}
	}

	@Test
	@Config(shadows = NoRecognizer.class)
	public void aVoiceLanguageChangeWithoutARecognizer() throws Exception {
		// The label must switch to the German name even though no recognizer can be made.
		app.getSettings().setFavoriteVoiceRegcontionLanguage("de");
		app.getSettings().informObserver(WikieTalkieSettings.SETTING_UPDATE_FAVORITE_LANGUAGE);
		TextView langInfo = (TextView) activity.getWindow().getDecorView().findViewById(R.id.wiki_lang_text);
		assertEquals("Deutsch", langInfo.getText().toString());
	}
}
