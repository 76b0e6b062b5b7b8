/*
 * Date picker whose title shows the year and the 1-based month, for example monthOfYear 0 shows
 * month 1, and updates as the user scrolls. The buttons use custom labels.
 */
package net.quatenex.szxy.android.dialog;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;

public class DatePickerTitleDialog extends DatePickerDialog {

	public DatePickerTitleDialog(Context context, OnDateSetListener callBack,
			int year, int monthOfYear, int dayOfMonth) {
		super(context, callBack, year, monthOfYear, dayOfMonth);
		setTitle(year + "年" + (monthOfYear + 1) + "月");
		// OK uses this dialog as its listener, so DatePickerDialog's own click handling delivers
		// the date. Cancel has a null listener and only dismisses.
		setButton("确定", this);
		setButton2("取消", (DialogInterface.OnClickListener) null);
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int day) {
		super.onDateChanged(view, year, month, day);
		setTitle(year + "年" + (month + 1) + "月");
	}

	// 关闭时不触发日期回调
	@Override
	protected void onStop() {
	}

}
