/*
 * Watches the accelerometer from onResume until onPause, turns each reading into a magnitude in g
 * and notifies every listener, in the order added, when it passes the threshold outside the quiet
 * time after the last report.
 */
package au.com.dalvetra.android.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners of a shake: an acceleration over 2.7 g, at most once in half a second.
 * It listens between onResume and onPause.
 */
public class ShakeDetector implements SensorEventListener {

	private static final float SHAKE_THRESHOLD_GRAVITY = 2.7f;
	private static final long SHAKE_SLOP_TIME_MS = 500;

	private SensorManager sensorManager;
	private List<ShakeDetectorListener> listeners = new ArrayList<ShakeDetectorListener>();
	private long lastShakeTime;

	public ShakeDetector(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void addListener(ShakeDetectorListener listener) {
		listeners.add(listener);
	}

	public void onResume() {
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Without an accelerometer nothing registers and no shake is ever reported.
		if (accelerometer != null) {
			sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void onPause() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Example: readings (25, 5, 9.8) m/s² give about (2.55, 0.51, 1.0) g and a magnitude near
		// 2.79, a shake; a phone at rest reads about 1 g.
		float x = event.values[0] / SensorManager.GRAVITY_EARTH;
		float y = event.values[1] / SensorManager.GRAVITY_EARTH;
		float z = event.values[2] / SensorManager.GRAVITY_EARTH;
		long now = System.currentTimeMillis();

		// lastShakeTime starts at 0, so the first strong reading always passes; readings within
		// 500 ms of a report are dropped, so one shake reports once.
		if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD_GRAVITY && now - lastShakeTime > SHAKE_SLOP_TIME_MS) {
			lastShakeTime = now;
			for (ShakeDetectorListener listener : listeners) {
				listener.onShakeDetected();
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
