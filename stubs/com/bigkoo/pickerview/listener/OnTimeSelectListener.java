/*
 * Stand-in for the Android-PickerView library (not served by a registry): the time-selected
 * listener.
 */
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {

    /** The picked time, and the view the picker was shown for (null when none). */
    void onTimeSelect(Date date, View v);
}
