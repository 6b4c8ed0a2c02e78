/*
 * Confirms a logout with a dialog titled and iconed by the network's type, and logs out only on
 * OK.
 */
package au.com.dalvetra.sn.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import au.com.dalvetra.sn.R;
import au.com.dalvetra.sn.SNBase;
import au.com.dalvetra.sn.SocialNetwork;

public class Logout {
	/**
	 * Asks before logging out of the network.
	 */
	public static void popupWanningDialog(Context context, final SNBase sn) {
		new AlertDialog.Builder(context).setTitle(SocialNetwork.SOCIAL_NETWORKS.get(sn.getType()))
				.setIcon(Resources.getIconResourceId(sn.getType())).setMessage(R.string.logout_prompt)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Runs on the UI thread when OK is tapped; cancel just dismisses the
						// dialog.
						sn.logout();
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}
}
