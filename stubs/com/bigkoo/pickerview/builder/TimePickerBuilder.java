/*
 * Stand-in for the Android-PickerView library (not served by a registry): the time picker builder
 * (setType(boolean[]) sets which fields show, build() builds).
 */
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;

public class TimePickerBuilder {

    private final Context context;

    private final OnTimeSelectListener listener;

    /** year, month, day, hours, minutes, seconds */
    private boolean[] type = { true, true, true, false, false, false };

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Which fields show: year, month, day, hours, minutes, seconds. */
    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(context, type, listener);
    }
}
