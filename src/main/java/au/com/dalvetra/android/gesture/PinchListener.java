/*
 * Callback for pinch gestures, receiving an int mode and the scale reached.
 */
package au.com.dalvetra.android.gesture;

public interface PinchListener {

	public void onScaleChanged(int mode, float scale);
}
