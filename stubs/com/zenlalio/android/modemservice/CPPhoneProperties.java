/*
 * Stand-in for the Coolpad telephony framework (not served by a registry): CPPhoneProperties.
 * isSignalOrDualPhone() is the number of phones (SIM slots) the device has: 1 single, 2 dual.
 */
package com.zenlalio.android.modemservice;

import android.content.Context;
import android.telephony.TelephonyManager;

public class CPPhoneProperties {

    public static int isSignalOrDualPhone() {
        Context context;
        try {
            context = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return 1;
        }
        if (context == null) {
            return 1;
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm == null ? 1 : tm.getPhoneCount();
    }
}
