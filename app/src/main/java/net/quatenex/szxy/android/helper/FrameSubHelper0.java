/*
 * Shows or hides the soft keyboard for an activity's input field through the system
 * InputMethodManager.
 */
package net.quatenex.szxy.android.helper;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public abstract class FrameSubHelper0 {
	
	public static void showSoftInput(Activity ctx, EditText editText, boolean isShow) {
		InputMethodManager imm = (InputMethodManager) ctx.getSystemService(Context.INPUT_METHOD_SERVICE);
		
		if(isShow) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT); 
		} else {
			// Hiding uses the decor view's window token, so editText is ignored here.
			// HIDE_NOT_ALWAYS leaves open a keyboard that was shown with SHOW_FORCED.
			imm.hideSoftInputFromWindow(ctx.getWindow().getDecorView().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
		}
	}
}
