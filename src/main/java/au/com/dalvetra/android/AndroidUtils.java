/*
 * Static helpers that query the platform: API level, whether a package is installed, this app's
 * version name and the storage roots.
 */
package au.com.dalvetra.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AndroidUtils {

	public static int getAndroidVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static boolean doesPackageExist2(String packageName, Context context) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static String getPackageVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// Null when the package manager can't find the app's own package.
			return null;
		}
	}

	/**
	 * The primary external storage, then the secondary ones the system names.
	 */
	public static String[] getStorageDirectories() {
		List<String> dirs = new ArrayList<String>();
		dirs.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		String secondary = System.getenv("SECONDARY_STORAGE");
		if (secondary != null) {
			// SECONDARY_STORAGE lists paths joined by File.pathSeparator, ":" on Android:
			// "/storage/sdcard1:/storage/usb" adds both after the primary, and empty pieces, as
			// from a trailing colon, are skipped.
			for (String dir : secondary.split(File.pathSeparator)) {
				if (dir.length() > 0) {
					dirs.add(dir);
				}
			}
		}
		return dirs.toArray(new String[dirs.size()]);
	}
}
