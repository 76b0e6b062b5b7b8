/*
 * A date picker dialog with custom confirm and cancel labels, where only the confirm button
 * reports the picked date and the dialog's own stop handling is skipped.
 */
package net.quatenex.szxy.android.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;

/**修改时间选择框确认按钮的字符*/
public class DatePickDialog extends DatePickerDialog {
	public  DatePickDialog(Context context, OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth)
	{
		super(context, callBack, year, monthOfYear, dayOfMonth);
		// Passing the dialog itself as the listener lets DatePickerDialog's click handling send
		// the picked date to callBack. The cancel button has no listener, so it only closes the
		// dialog.
		setButton("确定", this);
		setButton2("取消", (DialogInterface.OnClickListener)null);
	}

	@Override
	protected void onStop()
	{
		// Deliberately does not call super.
	}
}
