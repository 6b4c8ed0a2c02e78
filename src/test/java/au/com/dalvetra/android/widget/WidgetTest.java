package au.com.dalvetra.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import au.com.dalvetra.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private Activity activity = Robolectric.setupActivity(Activity.class);

	@Test
	public void quickActionShowsItsItemsBelowTheAnchor() {
		QuickAction popup = new QuickAction(activity);
		for (String name : new String[] { "popup_load_full", "popup_tweet", "popup_share" }) {
			assertNotNull(name, popup.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName())));
		}
		View item = new TextView(activity);
		popup.addActionItem(new ActionItem(0, "x"), item);
		assertEquals(popup.findViewById(R.id.quickaction_tracks), item.getParent());

		Button anchor = new Button(activity);
		activity.setContentView(anchor);
		popup.show(anchor);
		assertTrue(popup.isShowing());
		popup.dismiss();
		assertFalse(popup.isShowing());
	}

	@Test
	public void seekBarPreferenceShowsAndSavesItsValue() {
		PreferenceManager manager = new PreferenceManager(activity, 0);
		SeekBarPreference pref = new SeekBarPreference(activity, Robolectric.buildAttributeSet()
				.addAttribute(android.R.attr.key, "font").addAttribute(android.R.attr.min, "10")
				.addAttribute(android.R.attr.max, "30").build());
		pref.setDefaultValue(16);
		manager.createPreferenceScreen(activity).addPreference(pref);

		View view = pref.getView(null, new FrameLayout(activity));
		TextView value = (TextView) view.findViewById(R.id.seekBarPrefValue);
		SeekBar bar = (SeekBar) view.findViewById(R.id.seekBarPrefSeekBar);
		assertEquals("16", value.getText().toString());
		assertEquals(20, bar.getMax());

		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 12, true);
		assertEquals("22", value.getText().toString());
		assertEquals(22, manager.getSharedPreferences().getInt("font", 0));
	}
}
