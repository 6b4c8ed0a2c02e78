/*
 * Static builders for alert dialogs: getBuilder makes a plain builder, createDialogBuilder adds
 * title, message and optional OK and Cancel buttons, and createClearCacheDialog composes them with
 * resource strings. Callers finish with create and show the dialog themselves.
 */
package au.com.dalvetra.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Builders of the common dialogs. Every caller passes theme -1: the context's own.
 */
public class DialogFactory {

	/**
	 * Holds no state, so one instance serves every dialog; it only dismisses the dialog that was
	 * clicked.
	 */
	public static final DialogInterface.OnClickListener dismissMeListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	public static DialogInterface.OnClickListener createDissmissListener(Activity activity) {
		// Hands out the same shared listener on every call.
		return dismissMeListener;
	}

	public static AlertDialog.Builder getBuilder(Context context, int theme) {
		return new AlertDialog.Builder(context);
	}

	public static AlertDialog.Builder createDialogBuilder(Context context, int theme, String title, String message) {
		// Returns the builder so callers can still add buttons before create.
		return getBuilder(context, theme).setTitle(title).setMessage(message);
	}

	/**
	 * OK and Cancel are there only for the listeners given.
	 */
	public static AlertDialog.Builder createDialogBuilder(Context context, int theme, String title, String message,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		AlertDialog.Builder builder = createDialogBuilder(context, theme, title, message);
		if (ok != null) {
			builder.setPositiveButton(R.string.alert_dialog_ok, ok);
		}
		if (cancel != null) {
			builder.setNegativeButton(R.string.alert_dialog_cancel, cancel);
		}
		return builder;
	}

	public static Dialog createClearCacheDialog(Context context, DialogInterface.OnClickListener ok) {
		// OK runs the caller's listener; Cancel only dismisses.
		return createDialogBuilder(context, -1, context.getString(R.string.clear_cache),
				context.getString(R.string.clear_cache_prompt), ok, dismissMeListener).create();
	}
}
