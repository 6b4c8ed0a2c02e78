/*
 * Provides a RecognitionService whose lifecycle and listening callbacks only log and whose cancel
 * does nothing, so it delivers no results. The constructor stores each instance in a static field,
 * which therefore holds the most recently constructed one. The binder class hands back its
 * enclosing instance.
 */
package au.com.dalvetra.wt;

import android.content.Intent;
import android.os.Binder;
import android.speech.RecognitionService;
import android.util.Log;

public class SpeechRecognitionService extends RecognitionService {

	private static SpeechRecognitionService service;
	
	public class SpeechRecognitionBinder extends Binder {
		public SpeechRecognitionService getService() {
			return SpeechRecognitionService.this;
		}
	}

	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("SpeechRecognitionService", "Service created");
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("SpeechRecognitionService", "Service destroyed");
	}

	@Override
	protected void onCancel(Callback listener) {
		
	}

	@Override
	protected void onStartListening(Intent recognizerIntent,
			Callback listener) {
		Log.i("SpeechRecognitionService", "Service started");
	}

	@Override
	protected void onStopListening(Callback listener) {
		Log.i("SpeechRecognitionService", "Service stoped");
	}
	
	public SpeechRecognitionService() {
		super();
		service = this;
	}

}
