/*
 * Reads the channel name stored under OBBELIX_CHANNEL in the app's manifest meta-data and returns
 * it as a string, or returns "sdk" when the package info, the meta-data or the key is missing.
 */
package com.obbelix.live;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 渠道号：取宿主 manifest meta-data 的 OBBELIX_CHANNEL，没有时为 "sdk"
 */
public class ChannelUtil {

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get("OBBELIX_CHANNEL");
                if (channel != null) {
                    // String.valueOf also turns a numeric meta-data value, which Android stores as
                    // an Integer, into text.
                    return String.valueOf(channel);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "sdk";
    }
}
