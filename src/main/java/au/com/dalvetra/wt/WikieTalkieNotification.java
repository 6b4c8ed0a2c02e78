/*
 * Provides one static method, createDataDownloadingNotification, which returns null.
 */
package au.com.dalvetra.wt;

import android.app.PendingIntent;

public class WikieTalkieNotification {
	
	public static PendingIntent createDataDownloadingNotification(){
        return null;
	}

	
}
