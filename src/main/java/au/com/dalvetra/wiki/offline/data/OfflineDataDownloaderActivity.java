/*
 * Opens a screen that asks the expansion downloader library to start DataDownloaderService when
 * files are needed, then shows a downloading message.
 */
package au.com.dalvetra.wiki.offline.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Starts the download of the missing expansion files and tells the user about it.
 */
public class OfflineDataDownloaderActivity extends Activity {

    public static void startOfflineDataDownloaderActivity(Context context) {
        Intent intent = new Intent(context, OfflineDataDownloaderActivity.class);
        // Needed when the context is not an activity, such as an application or service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The result code is not read, so the message shows even when nothing needed
            // downloading.
            DownloaderClientMarshaller.startDownloadServiceIfRequired(this, getIntent(), DataDownloaderService.class);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package name only logs; the screen still appears.
            e.printStackTrace();
        }
        TextView status = new TextView(this);
        status.setText(R.string.offline_data_downloading);
        setContentView(status);
    }
}
