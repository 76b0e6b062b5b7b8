/*
 * Time helpers: the current time, a millisecond time formatted as "yyyy-MM-dd HH:mm", and a time
 * in seconds formatted as a year-month label.
 */
package com.obbelix.common.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {

    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 毫秒时间 -> "yyyy-MM-dd HH:mm"
     */
    public static String formatDateTime(Context context, long millis) {
        // Uses the device's default time zone; a new formatter on each call avoids sharing
        // SimpleDateFormat, which is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
    }

    /**
     * 秒时间字符串 -> "yyyy年M月"
     */
    public static String formatMonth(Context context, long seconds) {
        // Seconds become milliseconds in long arithmetic; Calendar months start at 0, hence the
        // +1, so a January time yields "…年1月".
        long millis = seconds * 1000;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        return cal.get(Calendar.YEAR) + "年" + (cal.get(Calendar.MONTH) + 1) + "月";
    }
}
