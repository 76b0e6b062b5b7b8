/*
 * Shows one-button alert dialogs only when the context is an Activity that is not finishing. Any
 * other context, including null, makes both methods return without showing anything. showDialog
 * supplies a listener that simply dismisses when none is passed. showMessageDialog builds a
 * non-cancelable prompt with a fixed title and button text, and uses the caller's listener as
 * given.
 */
package net.quatenex.szxy.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {

	public static void showDialog(Context context, String title, String message, String positiveButton,
			DialogInterface.OnClickListener positiveButtonListerner) {
		if (context != null && context instanceof Activity) {
			Activity activity = (Activity) context;
			if (positiveButtonListerner == null) {
				positiveButtonListerner = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				};
			}
			AlertDialog alertDialog = new AlertDialog.Builder(context).setPositiveButton(positiveButton,
					positiveButtonListerner).setTitle(title).setMessage(message).create();
			// The check stops a dialog window from being shown for an Activity that is already
			// being torn down.
			if (!activity.isFinishing()) {
				alertDialog.show();
			}
		}
	}

	public static void showMessageDialog(Context context, String msg, DialogInterface.OnClickListener positiveButtonListerner) {
		if (context != null && context instanceof Activity) {
			Activity activity = (Activity) context;
			AlertDialog alertDialog = new AlertDialog.Builder(context).setPositiveButton("确定", positiveButtonListerner)
					.setTitle("提示").setMessage(msg).setCancelable(false).create();
			if (!activity.isFinishing()) {
				alertDialog.show();
			}
		}
	}

}
