/*
 * Stand-in for the Android-PickerView library (not served by a registry under the shrunk names
 * the code calls): b.a is the time picker builder (a(boolean[]) sets which fields show, a() builds).
 */
package com.bigkoo.pickerview.b;

import android.content.Context;

import com.bigkoo.pickerview.d.e;
import com.bigkoo.pickerview.f.c;

public class a {

    private final Context context;

    private final e listener;

    /** year, month, day, hours, minutes, seconds */
    private boolean[] type = { true, true, true, false, false, false };

    public a(Context context, e listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Which fields show: year, month, day, hours, minutes, seconds. */
    public a a(boolean[] type) {
        this.type = type;
        return this;
    }

    public c a() {
        return new c(context, type, listener);
    }
}
