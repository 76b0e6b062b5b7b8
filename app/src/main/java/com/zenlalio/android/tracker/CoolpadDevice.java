/*
 * Detects whether the phone exposes the Coolpad phone-mode service class and hands out device and
 * subscriber info objects for a phone slot. isCoolpadDevice caches its answer in two static flags.
 * isDualCardDevice and the dual getters rely on that answer.
 */
package com.zenlalio.android.tracker;

import android.content.Context;
import android.util.Log;

import com.zenlalio.android.modemservice.CPPhoneProperties;

public class CoolpadDevice {

    private static final String TAG = "CoolpadDevice";

    public static final int PHONEID_NONE = 0;

    public static final int PHONEID_ONE = 1;

    public static final int PHONEID_TWO = 2;

    private static final String COOLPAD_INTERFACE_TAG = "com.zenlalio.android.internal.telephony.PhoneModeService";

    /**
     * Starts true and is cleared only when the class lookup fails; it is meaningful once
     * isDeviceDetected is true.
     */
    private static boolean isCPDevice = true;

    private static boolean isDeviceDetected = false;

    public static void acquireModemAlive(int phoneId, int mode) {
    }

    public static CoolpadDeviceInfo getDeviceInfo(Context context) {
        return new CoolpadDeviceInfo(context, PHONEID_ONE);
    }

    public static CoolpadDeviceInfo getDualDeviceInfo(Context context,
            int phoneId) {
        // Only a non-Coolpad device asked for PHONEID_TWO gets null; phoneId 1 on any device, or 2
        // on a Coolpad device, yields an info object.
        return (isCoolpadDevice()) || (phoneId != PHONEID_TWO) ? new CoolpadDeviceInfo(
                context, phoneId) : null;
    }

    public static CoolpadSubscriberInfo getDualSubscriberInfo(
            Context context, int phoneId) {
        return (isCoolpadDevice()) || (phoneId != PHONEID_TWO) ? new CoolpadSubscriberInfo(
                context, phoneId) : null;
    }

    public static CoolpadSubscriberInfo getSubscriberInfo(Context context) {
        return new CoolpadSubscriberInfo(context, PHONEID_ONE);
    }

    // 是否为酷派设备
    public static boolean isCoolpadDevice() {
        if (isDeviceDetected) {
            return isCPDevice;
        }

        try {
            Class.forName(COOLPAD_INTERFACE_TAG);
        } catch (ClassNotFoundException e) {
            isCPDevice = false;
        }

        isDeviceDetected = true;

        Log.d("CoolpadDevice", "CoolpadDevice isCoolpadDevice: " + isCPDevice);

        return isCPDevice;

    }

    // 是否为双卡设备
    public static boolean isDualCardDevice() {
        boolean bool = true;

        if (isCoolpadDevice()) {
            // A count of 1 or less from CPPhoneProperties is treated as a single-card phone.
            if (CPPhoneProperties.isSignalOrDualPhone() <= 1) {
                bool = false;
            }
        } else {
            bool = false;
        }

        return bool;
    }

}
