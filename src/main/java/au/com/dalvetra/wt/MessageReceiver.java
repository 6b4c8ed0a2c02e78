/*
 * Handles connectivity broadcasts by updating the shared NetworkMonitor. When connected, it marks
 * the network up, sets job 0 if internet is unknown and no job is set, and asks WidgetManager to
 * check its feed. When disconnected, it clears the flags and notifies the controller.
 */
package au.com.dalvetra.wt;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import au.com.dalvetra.wt.gadget.WidgetManager;

/**
 * Message receiver for listening for network connectivity broadcasts.
 */
public class MessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        Log.d(MessageReceiver.class.getSimpleName(), "action: " + action);
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

            NetworkMonitor networkMonitor = NetworkMonitor.getInstance();

            // check for networking
            boolean noConnection = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            if (!noConnection) {
                networkMonitor.setNetworkConnected(true);

                /*
                 * start routine
                 */
                if (!networkMonitor.hasInternet() &&
                        networkMonitor.getJob() == -1){
                    // Only -1 is replaced, so a job already set to another value is left
                    // unchanged.
                    networkMonitor.setJob(0);
                }

                WidgetManager.getInstance(context).checkFeed(context);
            } else {

                // Resetting to -1 lets the next connection broadcast start the routine again.
                networkMonitor.setJob(-1);
                networkMonitor.setNetworkConnected(false);
                networkMonitor.setHasInternet(false);
                // Message 999 is sent only when a controller has been registered.
                if (networkMonitor.getController() != null)
                    networkMonitor.getController().sendMessage(999, null);
            }
        }
    }
}
