/*
 * Runs under Robolectric and checks that AndroidSettings reports no network when there is no
 * active network.
 */
package au.com.dalvetra.android;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidSettingsTest {

	@Test
	public void noActiveNetworkIsOffline() {
		Context context = RuntimeEnvironment.getApplication();
		// The shadow of the system connectivity manager is set to have no active network before
		// the check runs.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(new AndroidSettings(context).checkNetworkState());
	}
}
