/*
 * Reads the running app's own package data from PackageManager. The data covers version code and
 * name, icon resource, package name, and manifest meta-data values. A NameNotFoundException is
 * turned into fallback values rather than thrown: 0, "" or null, depending on the method.
 */
package net.quatenex.szxy.android.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 应用版本信息
 */
public abstract class AppUtil {

    /**
     * Flags 0 requests only the basic PackageInfo, which is enough for versionCode and
     * versionName.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (NameNotFoundException e) {
            LogUtils.error("sxzy", "获取版本信息失败" + e.getMessage());
            return null;
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 is returned when the package info cannot be read, so callers cannot tell that case
        // from a real version code of 0.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getApplicationIcon(Context context) {
        return context.getApplicationInfo().icon;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * A non-string value is turned into text with String.valueOf; for example, an integer
     * meta-data value 5 comes back as "5". null means one of three things: the app has no
     * meta-data bundle, the key is absent, or the package lookup failed.
     */
    public static String getAppMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData == null) {
                return null;
            }
            Object value = info.metaData.get(key);
            return value == null ? null : String.valueOf(value);
        } catch (NameNotFoundException e) {
            return null;
        }
    }
}
