/*
 * Stores an int preference edited by a seek bar that works in offsets from min: with min 10 and
 * max 50 the bar runs 0 to 40, and value 25 shows as progress 15. onBindView draws the current
 * value and range on each bind; onProgressChanged saves user moves.
 */
package au.com.dalvetra.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import au.com.dalvetra.android.R;

/**
 * An int preference set with a seek bar from android:min (0) to android:max (100). Each move
 * by the user is saved.
 */
public class SeekBarPreference extends Preference implements SeekBar.OnSeekBarChangeListener {

	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private int min;
	private int max;
	private int value;
	private TextView valueView;

	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		min = attrs.getAttributeIntValue(ANDROID_NS, "min", 0);
		max = attrs.getAttributeIntValue(ANDROID_NS, "max", 100);
		setLayoutResource(R.layout.seek_bar_preference);
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		valueView = (TextView) view.findViewById(R.id.seekBarPrefValue);
		valueView.setText(String.valueOf(value));
		SeekBar seekBar = (SeekBar) view.findViewById(R.id.seekBarPrefSeekBar);
		seekBar.setMax(max - min);
		seekBar.setProgress(value - min);
		seekBar.setOnSeekBarChangeListener(this);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index) {
		// Without a default in the XML, min becomes the default.
		return a.getInt(index, min);
	}

	@Override
	protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
		// When restoring, the current value, 0 before any save, is the fallback if nothing is
		// stored.
		value = restorePersistedValue ? getPersistedInt(value) : (Integer) defaultValue;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// fromUser keeps the setProgress call in onBindView from saving.
		if (fromUser) {
			value = progress + min;
			valueView.setText(String.valueOf(value));
			// persistInt writes under the preference's key.
			persistInt(value);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
