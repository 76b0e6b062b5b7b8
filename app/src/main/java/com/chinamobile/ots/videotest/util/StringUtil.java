/*
 * Prepares signal strings for display: placeholder values become "--" and unit suffixes are
 * stripped from numbers.
 */
package com.chinamobile.ots.videotest.util;

import android.text.TextUtils;

/**
 * 字符串公共处理类
 *
 */
public class StringUtil {
    /**
     * 把字符串中的N/A，UNKNOWN转换为--
     */
    public static String na_Unknown2Line(String uString) {
        if (uString == null) {
            return "--";
        }
        // 需要首先判断TextUtils.isEmpty(str)或者str.length() == 0
        if (TextUtils.isEmpty(uString)) {
            return "--";
        }
        // The literal text "null" is matched in any case, so "NULL" also becomes "--".
        if (uString.equalsIgnoreCase("null")) {
            return "--";
        }
        // Replacement is case-sensitive and also hits substrings, so "N/A dBm" becomes "-- dBm"
        // while "unknown" is left as is.
        return uString.replace("N/A", "--").replace("UNKNOWN", "--");
    }

    public static String removeDb(String uString) {
        // These throw on null input. removeDb turns "-90dBm" into "-90m", so strip dBm with
        // removeDbm first.
        return uString.replace("dB", "");
    }

    public static String removeDbm(String uString) {
        return uString.replace("dBm", "");
    }

    public static String removeMbps(String uString) {
        return uString.replace("Mbps", "");
    }
}
