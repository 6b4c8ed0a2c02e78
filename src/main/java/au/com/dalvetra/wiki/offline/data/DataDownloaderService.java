/*
 * Configures the expansion-file downloader service with the app's licensing public key and salt,
 * both taken from AppKey, and names WikieTalkieAlarmService as its alarm receiver.
 */
package au.com.dalvetra.wiki.offline.data;

import au.com.dalvetra.android.AppKey;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class DataDownloaderService extends DownloaderService {
    @Override
    public String getPublicKey() {
        return AppKey.getPublicKey();
    }

    @Override
    public byte[] getSALT() {
        return AppKey.getSALT();
    }

    // The name of the AlarmReceiver class for your project.
    @Override
    public String getAlarmReceiverClassName() {
        return WikieTalkieAlarmService.class.getName();
    }
}
