/*
 * Manages one TextToSpeech engine for the controller's target locale and tracks its state as bit
 * flags. createTtsService starts the engine asynchronously; onInit later sets the flags and
 * notifies the controller. onPause shuts the engine down, and onResume creates a new one that
 * reads the locale again.
 */
package au.com.dalvetra.wt;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.Locale;

public class TextToSpeechManager implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {
	private static final String LOG_TAG = "TextToSpeechManager";
	
	/**
	 * NA is -1 with all bits set, so it must be tested before any bit check.
	 */
	public static final int TTS_STATUS_NA = -1;
	public static final int TTS_STATUS_OFF = 0;
	public static final int TTS_STATUS_LANG_NOT_SUPPORTED = 1;
	public static final int TTS_STATUS_LANG_COUNTRY_NA = 2;	
	public static final int TTS_STATUS_ON = 4;
	public static final int TTS_STATUS_AVAILABLE = 8;
	
    private TextToSpeech tts; 
    private Controller controller;

    /**
     * Bit flags made of the TTS_STATUS_* constants, or TTS_STATUS_NA.
     */
    private int ttsStatus;
    private Locale locale;
    
	public TextToSpeechManager(Controller controller, Context wikiAnywhere) {
		this.controller = controller;
		
		ttsStatus= TTS_STATUS_NA;
		
		createTtsService();
	}
	
	public void createTtsService() {
		if (tts == null) {
			locale = controller.getSettings().getLocaleByTargetLanguage();
			tts = new TextToSpeech(controller.getActivityContext(), this);
		}
	}
	
	public boolean isTtsServiceAvailable() {
		return (isTtsAvailable() && hasLangSupport());
	}
	
	public boolean isTtsAvailable() {
		// Without the NA test, -1 & 8 would equal 8 and count as available.
		return (ttsStatus != TextToSpeechManager.TTS_STATUS_NA
				&& (ttsStatus & TextToSpeechManager.TTS_STATUS_AVAILABLE) == TextToSpeechManager.TTS_STATUS_AVAILABLE);
	}
	
	@Override
	public void onInit(int status) {
		if (tts != null) {
			if (status == TextToSpeech.SUCCESS) {
				ttsStatus = TextToSpeechManager.TTS_STATUS_AVAILABLE;
				
				int result = tts.setLanguage(locale);
				
				// Success with an unsupported locale leaves 8|1 = 9. A locale with a country that
				// reports only LANG_AVAILABLE, meaning the language without that country, leaves
				// 8|2 = 10.
				if (result == TextToSpeech.LANG_MISSING_DATA
						|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
					ttsStatus |= TextToSpeechManager.TTS_STATUS_LANG_NOT_SUPPORTED;
					Log.e(LOG_TAG, "Language is not available.");
				} else if (locale.getCountry().length() > 0 && tts.isLanguageAvailable(locale) == TextToSpeech.LANG_AVAILABLE){
					ttsStatus |= TextToSpeechManager.TTS_STATUS_LANG_COUNTRY_NA;	
				}				
			} else {
				ttsStatus = TextToSpeechManager.TTS_STATUS_NA;
				Log.e(LOG_TAG, "Could not initialize TextToSpeech.");
			}
		}
		
		// The controller is notified whether init succeeded or failed.
		controller.sendMessage(333, null);		
	}

	public void speak(String text) {
		if (tts != null)
			tts.speak(text, TextToSpeech.QUEUE_FLUSH, null);
	}
	
	public boolean hasLangSupport() {
		// With NA (-1) the bit is set and this returns false; 8 gives true and 9 gives false.
		return ((ttsStatus & TextToSpeechManager.TTS_STATUS_LANG_NOT_SUPPORTED) != TextToSpeechManager.TTS_STATUS_LANG_NOT_SUPPORTED);
	}

	/** Event handler for when the TTS has completed an utterance.
	 */
	@Override
	public void onUtteranceCompleted(String uttId) {
	}
	
	/**
	 * ttsStatus keeps the old flags until the new engine's onInit runs.
	 */
	public void onPause() {
		destroyTts();
	}
	
	public void onResume() {
		createTtsService();
	}
	
	public void destroyTts() {
		if (tts != null) {
			tts.stop();
	        tts.shutdown();
	        tts = null;
	        Log.d(LOG_TAG, "TTS Destroyed");
		}
	}
	
	/**
	 * Compares language and country case-insensitively and ignores the variant. The stored locale
	 * is the target language's when the engine was created.
	 */
	public boolean hasLocaleChanged(Locale lcl) {
		// en_AU against EN_au counts as unchanged; en_AU against en_GB counts as changed.
		return !lcl.getLanguage().equalsIgnoreCase(locale.getLanguage()) || !lcl.getCountry().equalsIgnoreCase(locale.getCountry());
	}

	public boolean isTtsInitialized() {
		return tts != null;
	}

}
