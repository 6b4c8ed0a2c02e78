package au.com.dalvetra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class AndroidSettingsTest {

	private Context context = RuntimeEnvironment.getApplication();

	@Test
	public void settingsPersistAcrossInstances() {
		AndroidSettings settings = new AndroidSettings(context);
		settings.loadPreferences();
		assertEquals(-1, settings.getThemeId());
		assertTrue(settings.isFirstTimeRun());

		settings.updateThemePreference(42);
		settings.hasRunFirstTime();
		settings.updateDataStoragePath("/mnt/sd2");

		AndroidSettings again = new AndroidSettings(context);
		again.loadPreferences();
		assertEquals(42, again.getThemeId());
		assertFalse(again.isFirstTimeRun());
		assertEquals("/mnt/sd2/Android/obb/" + context.getPackageName(), again.getAppObbPath());
	}

	@Test
	public void networkStateComesFromConnectivityService() {
		AndroidSettings settings = new AndroidSettings(context);
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(settings.checkNetworkState());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertFalse(settings.checkNetworkState());

		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(settings.checkNetworkState());
	}
}
