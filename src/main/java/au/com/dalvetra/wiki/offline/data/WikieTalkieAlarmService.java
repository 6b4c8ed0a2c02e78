/*
 * Handles alarm broadcasts by asking the downloader library to start DataDownloaderService when a
 * download is still required; a NameNotFoundException from the package lookup is only printed.
 */
package au.com.dalvetra.wiki.offline.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class WikieTalkieAlarmService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, DataDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
