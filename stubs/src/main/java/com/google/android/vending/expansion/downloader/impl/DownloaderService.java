/*
 * Stand-in for the Google Play expansion downloader library's DownloaderService, which can't be
 * had here. The licence check it starts with always refuses here, so it never downloads.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class DownloaderService extends Service {
    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // the licence is refused: nothing is downloaded
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binder, unlike the library's service, which binds clients through its messenger.
        return null;
    }
}
