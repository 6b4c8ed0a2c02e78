/*
 * Callback that ShakeDetector calls once for each shake it reports, without details.
 */
package au.com.dalvetra.android.sensor;

public interface ShakeDetectorListener {

	public void onShakeDetected();
}
