/*
 * Lazily created singleton that reads the device's IMEI through TelephonyManager. getInstance is
 * synchronized, so concurrent first calls create only one instance. Later calls ignore their
 * context argument.
 */
package net.quatenex.szxy.android.util;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * 设备信息
 */
public class DeviceInfo {

    private static DeviceInfo instance;

    private final Context context;

    private DeviceInfo(Context context) {
        // The application context is stored rather than the one passed in, so the static instance
        // does not keep an Activity alive.
        this.context = context.getApplicationContext();
    }

    public static synchronized DeviceInfo getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfo(context);
        }
        return instance;
    }

    /**
     * 设备IMEI，无权限或取不到时返回空串
     */
    public String getImei() {
        // A SecurityException from a missing phone permission, like any other exception, is logged
        // and gives "" rather than reaching the caller.
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (Exception e) {
            LogUtils.error("sxzy", "获取IMEI失败" + e.getMessage());
        }
        return imei == null ? "" : imei;
    }
}
