/*
 * Stand-in for the Google Play expansion downloader library's DownloaderClientMarshaller, which
 * can't be had here: only the members this project calls.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;

public class DownloaderClientMarshaller {
    private static final int LVL_CHECK_REQUIRED = 1;

    /**
     * Which files are due comes from the licence server, so this always starts the download
     * service for its licence check.
     */
    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass)
            throws NameNotFoundException {
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // Starts the service every call, unlike the library, which can report no download needed.
        context.startService(new Intent(context, serviceClass));
        return LVL_CHECK_REQUIRED;
    }
}
