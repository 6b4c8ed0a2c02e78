/*
 * Wraps the platform SpeechRecognizer and relays its callbacks to the Controller.
 * updateVoiceRecognitionLanguage builds the request intent. startListening resets the per-attempt
 * state and starts the recognizer. The callbacks then set busy, record errorCode and the results,
 * and hand the controller either the best match or an error. Another caller can request a stop
 * through setShouldStop, which onRmsChanged polls. The error-message table is static and shared by
 * every instance.
 */
package au.com.dalvetra.wt;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognitionService;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

@TargetApi(Build.VERSION_CODES.FROYO)
public class SpeechRecognition implements RecognitionListener {
	public static final String ERROR_MSG_SPEECH_TIMEOUT = "I didn't get it";
	public static final String ERROR_MSG_CLIENT = "Client Error";
	public static final String ERROR_MSG_NETWORK_TIMEOUT = "Network Time Out";
	public static final String ERROR_MSG_AUDIO = "Audio Error";
	public static final String ERROR_MSG_NO_MATCH = "Pardon me";
	public static final String ERROR_MSG_NETWORK = "Network Problem";
	public static final String ERROR_MSG_SERVER = "Server Error";
	public static final String ERROR_MSG_RECOGNIZER_BUSY = "Recognizer Busy";
	public static final String ERROR_MSG_PERMISSION = "Insufficient Permissions";
	
	/**
	 * Candidate phrases from the last onResults; while it holds any, later errors are ignored.
	 */
	private ArrayList currentResults;
	private boolean busy;
	private boolean shouldStop;
	private boolean stopped;
	private Context context;
	private Controller mainController;
	private SpeechRecognizer recognizer;
	private static final String LOG_TAG = "SpeechRecognition";
	private static HashMap<Integer, String> errorMessages;
	private Intent recognizerIntent;
	/**
	 * 0 means no error, -1 means no recognizer was available, and positive values are
	 * SpeechRecognizer error codes.
	 */
	private int errorCode;
	private String lang = "en";
	private String countryCode;
	
	public SpeechRecognition(Controller controller, Context wikiAnywhere) {
		super();
		init(controller, wikiAnywhere);
	}
	
	public SpeechRecognition(Controller controller, Context wikiAnywhere, String langCode, String countryCode) {
		super();
		this.lang = langCode;
		this.countryCode = countryCode;
		
		init(controller, wikiAnywhere);
	}
 
	/**
	 * Builds only the shared error table; context, controller, recognizer and intent stay unset.
	 */
	@TargetApi(Build.VERSION_CODES.FROYO)
	public SpeechRecognition(RecognitionService.Callback listener) {
		initErrorMessages();
	}
 
	private void init(Controller controller, Context wikiAnywhere) {
		context = wikiAnywhere;
		mainController = controller;
		busy = false;

		recognizer = SpeechRecognizer.createSpeechRecognizer(context);
		// The null checks on recognizer throughout cover the case where none was created.
		if (recognizer != null) {
			recognizer.setRecognitionListener(this);
		}

		initErrorMessages();
		reset();
	}

	public String getLang() {
		return lang;
	}

	public void setLang(String lang) {
		this.lang = lang;
	}

	private void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	
	/**
	 * The recognizer intent is built only here, so this must run before startListening. The
	 * language extra joins lang and country with an underscore: "en" and "AU" give "en_AU", while
	 * a null or empty country gives "en".
	 */
	public void updateVoiceRecognitionLanguage(String lang, String countryCode) {
		setLang(lang);
		setCountryCode(countryCode);
		
		recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		
		recognizerIntent.putExtra("calling_package", "au.com.dalvetra.wt");
		
		StringBuffer lc = new StringBuffer(lang);
        if (countryCode != null && countryCode.length() > 0)
        	lc.append("_" + countryCode);
        
        recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, lc.toString());
	}
	
	/**
	 * Blocks the callback thread for 800 ms before the controller prompts the user.
	 */
	public void onReadyForSpeech(Bundle params) {
		setBusy(true);
		currentResults = null;
		Log.i(LOG_TAG, "speech recognition is ready");
		try {
			Thread.sleep(800);
		} catch (InterruptedException e) {
		}
		
		mainController.speekNow();
	}

	private void initErrorMessages() {
		// Built once per process; later instances reuse the same map.
		if (errorMessages == null) {
			errorMessages = new HashMap<Integer, String>();
			errorMessages.put(0, "");
			errorMessages.put(-1, "Speech Recognition not supproted");
			errorMessages.put(SpeechRecognizer.ERROR_NETWORK_TIMEOUT, ERROR_MSG_NETWORK_TIMEOUT);
			errorMessages.put(SpeechRecognizer.ERROR_AUDIO, ERROR_MSG_AUDIO);
			errorMessages.put(SpeechRecognizer.ERROR_CLIENT, ERROR_MSG_CLIENT);
			errorMessages.put(SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS, ERROR_MSG_PERMISSION);
			errorMessages.put(SpeechRecognizer.ERROR_NETWORK, ERROR_MSG_NETWORK);
			errorMessages.put(SpeechRecognizer.ERROR_NO_MATCH, ERROR_MSG_NO_MATCH);
			errorMessages.put(SpeechRecognizer.ERROR_RECOGNIZER_BUSY, ERROR_MSG_RECOGNIZER_BUSY);
			errorMessages.put(SpeechRecognizer.ERROR_SERVER, ERROR_MSG_SERVER);
			errorMessages.put(SpeechRecognizer.ERROR_SPEECH_TIMEOUT, ERROR_MSG_SPEECH_TIMEOUT);
		}
	}

	public void onBeginningOfSpeech() {
		Log.e(LOG_TAG, "speech begin");
	}

	/**
	 * Polled on every level update, so setShouldStop(true) takes effect at the next update;
	 * endListening then clears the flag.
	 */
	public void onRmsChanged(float rmsdB) {
		if (shouldStop()) {
			endListening();
			Log.e(LOG_TAG, "service should be cancelled");
		} else {
			Log.e(LOG_TAG, "rms changed");
		}
	}

	public void onBufferReceived(byte[] buffer) {
		Log.e(LOG_TAG, "recieved buffer");
	}

	
	public void onEndOfSpeech() {
		Log.e(LOG_TAG, "end of speech");
		
		// A positive errorCode recorded during this attempt is also reported to the controller
		// here.
		if (errorCode > 0) {
			mainController.onSpeechRecognitionError();
		}
		
		// stopped keeps the recognizer from being stopped twice in one attempt; reset clears it.
		if (!stopped) {
			endListening();
			stopped = true;
		}
		
		mainController.getUi().showTitle();
	}

	public void onError(int error) {

		// Errors are recorded only when no results have arrived.
		if (currentResults == null || currentResults.size() <= 0) {
			errorCode = error;

			switch (error) {
			case SpeechRecognizer.ERROR_AUDIO:
				Log.e(LOG_TAG, "audio error");
				break;
			case SpeechRecognizer.ERROR_CLIENT:
				Log.e(LOG_TAG, "client error");
				break;
			case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
				Log.e(LOG_TAG, "insufficient permissions");
				break;
			case SpeechRecognizer.ERROR_NETWORK:
				Log.e(LOG_TAG, "network problem");
				break;
			case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
				Log.e(LOG_TAG, "time out");
				break;
			case 0:
				Log.e(LOG_TAG, "all good");
				break;
			case SpeechRecognizer.ERROR_NO_MATCH:
				Log.e(LOG_TAG, "no match");
				break;
			case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
				Log.e(LOG_TAG, "recognizer busy");
				break;
			case SpeechRecognizer.ERROR_SERVER:
				Log.e(LOG_TAG, "server error");
				break;
			case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
				Log.e(LOG_TAG, "speech timeout");
				break;
			}
			
			// Codes 0 and -1 skip this log but still reach the controller.
			if (error > 0) {
				Log.e(LOG_TAG, "Erors in the speech recognition");
			}

			mainController.onSpeechRecognitionError();
		}
	}

	public void onResults(Bundle results) {
		/*
		 * possible matches, if nothing could be matched it returns null to the
		 * ArrayList this can then be accessed by results.get(index) or just
		 * results.get(0) for the best match
		 */

		String key = SpeechRecognizer.RESULTS_RECOGNITION;

		currentResults = results.getStringArrayList(key);
		if (currentResults != null && currentResults.size() > 0) {
			Log.e(LOG_TAG, "Possible inputs: ");
			for (int i = 0; i < currentResults.size(); i++) {
				Log.e(LOG_TAG, "[" + i + "]: " + currentResults.get(i));
			}

			// Index 0 is taken as the best match; a null or empty list is reported as an error.
			String speech = currentResults.get(0).toString();
			mainController.onSpeechResultsReceived(speech);
		} else {		
			mainController.onSpeechRecognitionError();
		}

	}

	public boolean hasResult() {
		return (currentResults != null && currentResults.size() > 0);
	}
	public void onEvent(int eventType, Bundle params) {

	}

	public void onPartialResults(Bundle partialResults) {
		Log.e(LOG_TAG, "on partial results received.");

	}

	public synchronized boolean isBusy() {
		return busy;
	}
	
	public synchronized boolean shouldStop() {
		return shouldStop;
	}
	
	public synchronized void setShouldStop(boolean shouldStop) {
		this.shouldStop = shouldStop;
	}
	
	private synchronized void setBusy(boolean value) {
		busy = value;
	}
	
	@TargetApi(Build.VERSION_CODES.FROYO)
	public void startListening() {
		reset();

		if (recognizer != null) {
			recognizer.startListening(recognizerIntent);
			Log.e(LOG_TAG, "start listening");
		} else {
			Log.e(LOG_TAG, "start listening, but recognizer shouldn't be null");
			errorCode = -1;
		}
	}

	/**
	 * This does not set stopped; onEndOfSpeech sets it after calling this.
	 */
	public void endListening() {
		if (isBusy()) {
			setBusy(false);
		}
		
		setShouldStop(false);

		if (!stopped && recognizer != null) {
			recognizer.stopListening();
		}
	}

	private void reset() {
		if (currentResults != null)
			currentResults = null;
		
		errorCode = 0;
		shouldStop = false;
		busy = false;
		stopped = false;
		

	}

	/**
	 * Returns null for a code that is not in the table.
	 */
	public String getErrorInfo() {
		return errorMessages.get(errorCode);
	}

	/**
	 * Cancels before destroying; the field still holds the destroyed recognizer afterwards.
	 */
	public void destroyRecognizer() {
		if (recognizer != null) {
			recognizer.cancel();
			recognizer.destroy();
		}
	}

	public int getErrorCode() {
		return errorCode;
	}

}
