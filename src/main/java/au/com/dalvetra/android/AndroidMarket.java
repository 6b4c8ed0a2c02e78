/*
 * Builds store links for a package name and opens them with a view intent. goToMarketById first
 * tries the market scheme, which only a store app handles, and falls back to the https page when
 * no activity takes it; the static helpers build and read these URLs without a context.
 */
package au.com.dalvetra.android;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Links to the store pages of apps.
 */
public class AndroidMarket {

	private static final String MARKET_URL = "market://details?id=";
	private static final String GOOGLE_PLAY_URL = "https://play.google.com/store/apps/details?id=";
	private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

	private Context context;

	public AndroidMarket(Context context) {
		this.context = context;
	}

	public static boolean isMarketUrl(String url) {
		return url.startsWith("market://");
	}

	public static String getPackageNameFromMarketUrl(String url) {
		return Uri.parse(url).getQueryParameter("id");
	}

	public static String getGooglePlayHttpUrl(String packageName) {
		return GOOGLE_PLAY_URL + packageName;
	}

	public String getMarketUrl(String packageName) {
		return MARKET_URL + packageName;
	}

	/**
	 * Opens the store app on the package's page, or the web page without a store app.
	 */
	public void goToMarketById(String packageName) {
		try {
			open(getMarketUrl(packageName));
		} catch (ActivityNotFoundException e) {
			open(getGooglePlayHttpUrl(packageName));
		}
	}

	private void open(String url) {
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application's, start the
		// activity.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	public boolean isFromGooglePlayStore() {
		// A null installer, as for a sideloaded app, compares unequal and gives false.
		return GOOGLE_PLAY_PACKAGE.equals(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
	}
}
