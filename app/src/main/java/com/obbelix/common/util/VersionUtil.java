/*
 * Returns the versionCode of the app's own package, or 0 if the package manager cannot find it.
 */
package com.obbelix.common.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class VersionUtil {

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
