/*
 * Shows a short toast with the given message, used to report missing required parameters.
 */
package com.talrorel.school.add.xxt.jar;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	public static void showToast(Context ctx, String msg) {
		Toast.makeText(ctx, msg,Toast.LENGTH_SHORT).show();
	}
}
