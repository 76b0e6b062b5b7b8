/*
 * Formats the current time, or a given millisecond timestamp, into fixed date and time strings,
 * and checks whether two timestamps fall in neighbouring seconds. Three formatters are shared
 * static instances; the other methods build a new formatter on each call. The shared ones keep
 * state between calls, so concurrent callers of the same method share one instance.
 */
package com.chinamobile.ots.videotest.util;

import com.chinamobile.ots.util.log.OTSLog;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 获取系统时间，返回固定格式时间
 *
 */
public class TimesUtil {
    /**
     * Here 'sss' is the seconds field padded to three digits, so a time at 5 seconds ends in
     * "_05_005".
     */
    private static SimpleDateFormat formatFile = new SimpleDateFormat(
            "yyyy_MM_dd_HH_mm_ss_sss");
    private static SimpleDateFormat format = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat formatshort = new SimpleDateFormat(
            "MM-dd HH:mm");

    public static String getForamtFileDate() {
        Date curDate = new Date(System.currentTimeMillis());
        return formatFile.format(curDate);
    }

    public static String getForamtTime() {
        SimpleDateFormat formatTime = new SimpleDateFormat("HH:mm:ss");
        long curTime = System.currentTimeMillis();
        // DateFormat.format accepts a Number and treats it as epoch milliseconds, so no Date is
        // built here.
        return formatTime.format(curTime);
    }

    public static String getFormatData() {
        Date curDate = new Date(System.currentTimeMillis());
        return format.format(curDate);
    }

    public static String getFormatDataMS(long curTime) {
        Date curDate = new Date(curTime);
        return format.format(curDate);
    }

    public static String getFormatDataMSShort(long curTime) {
        Date curDate = new Date(curTime);
        return formatshort.format(curDate);
    }

    /**
     * Only the minute and second fields of the timestamp are shown, e.g. a time of 10:03:07 gives
     * "03:07".
     */
    public static String getFormatTime(long curTime) {
        SimpleDateFormat formatTime = new SimpleDateFormat("mm:ss");
        return formatTime.format(curTime);
    }

    /**
     * 判断两个系统毫秒数的时间差是否满足1秒
     *
     * @param preTime 最近一个时间
     * @param curTime 当前时间
     * @return true时说明时间差满足1秒
     */
    public static boolean isPerSecond(long preTime, long curTime) {
        // Only the second-of-minute is compared, so the elapsed time between the two stamps is
        // never checked directly.
        SimpleDateFormat formatTime = new SimpleDateFormat("ss");
        String preString = formatTime.format(preTime);
        String curString = formatTime.format(curTime);
        try {
            int prse = Integer.parseInt(preString);
            int cure = Integer.parseInt(curString);
            OTSLog.d("isPerSecond", "preString:" + preString + "curString:"
                    + curString);
            // Examples: 10 then 11 gives 1 % 58 = 1, so true. 59 then 0 gives 59 % 58 = 1, so
            // true, which covers the minute wrap. 10 then 12 gives 2, so false. Equal seconds give
            // 0, so false. Order does not matter because of the absolute value.
            if (Math.abs(cure - prse) % 58 == 1) {
                return true;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
            OTSLog.d("isPerSecond", "exception preString:" + preString
                    + "curString:" + curString);
        }
        return false;
    }
}
