/*
 * Stand-in for the Android-PickerView library (not served by a registry under the shrunk names
 * the code calls): d.e is the time-selected listener (onTimeSelect).
 */
package com.bigkoo.pickerview.d;

import android.view.View;

import java.util.Date;

public interface e {

    /** The picked time, and the view the picker was shown for (null when none). */
    void a(Date date, View v);
}
