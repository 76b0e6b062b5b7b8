/*
 * Stand-in for the Android-PickerView library (not served by a registry): the time picker view;
 * show() shows it. It is a dialog with the platform date and time pickers, starting at now; OK
 * hands the picked time to the listener.
 */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

/**
 * Unlike the library's wheel picker, this stub puts the platform DatePicker and TimePicker in an
 * AlertDialog.
 */
public class TimePickerView {

    private final Context context;

    private final boolean[] type;

    private final OnTimeSelectListener listener;

    private AlertDialog dialog;

    public TimePickerView(Context context, boolean[] type, OnTimeSelectListener listener) {
        this.context = context;
        this.type = type;
        this.listener = listener;
    }

    private boolean shows(int field) {
        return type != null && field < type.length && type[field];
    }

    /** Shows the picker. */
    public void show() {
        final Calendar now = Calendar.getInstance();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        final DatePicker datePicker = new DatePicker(context);
        datePicker.init(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), null);
        final TimePicker timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(now.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(now.get(Calendar.MINUTE));
        if (shows(0) || shows(1) || shows(2)) {
            layout.addView(datePicker);
        }
        if (shows(3) || shows(4)) {
            layout.addView(timePicker);
        }
        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Fields not shown keep the value they started with (now).
                        Calendar picked = (Calendar) now.clone();
                        if (shows(0)) picked.set(Calendar.YEAR, datePicker.getYear());
                        if (shows(1)) picked.set(Calendar.MONTH, datePicker.getMonth());
                        if (shows(2)) picked.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                        if (shows(3)) picked.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                        if (shows(4)) picked.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                        // type[5] (seconds) is never read, so the seconds always stay those of
                        // now, whereas the library can show seconds; the view passed on is always
                        // null.
                        if (listener != null) {
                            listener.onTimeSelect(picked.getTime(), null);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
    }
}
