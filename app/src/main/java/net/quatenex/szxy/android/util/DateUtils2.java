/*
 * Static date helpers that format and parse with fixed patterns, read the current year, month and
 * weekday, shift and clamp times, and measure differences. Formatting and parsing all go through
 * format2 and parse, which build a new SimpleDateFormat on each call. This matters because
 * SimpleDateFormat instances are not safe to share across threads. Relative wording is delegated
 * to TimeFormatUtil. Both format2 and parse return null for null or empty input. Most other
 * methods expect non-null dates.
 */
package net.quatenex.szxy.android.util;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
@SuppressLint("SimpleDateFormat")
public abstract class DateUtils2 {

    private static final String PATTERN_DATE = "yyyy-MM-dd";
    private static final String PATTERN_MINUTE = "yyyy-MM-dd HH:mm";
    private static final String PATTERN_SECOND = "yyyy-MM-dd HH:mm:ss";
    private static final String PATTERN_MILLIS = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * The array is indexed by Calendar.DAY_OF_WEEK minus 1, because Calendar numbers Sunday as 1.
     * Sunday therefore maps to index 0.
     */
    private static final String[] WEEKDAYS = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static String format2(Date date, String pattern) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * Null is returned for null or empty text and also for text that does not match the pattern,
     * so callers cannot tell those cases apart.
     */
    public static Date parse(String str, String pattern) {
        if (str == null || str.length() == 0) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDate(Date date) {
        return format2(date, PATTERN_DATE);
    }

    public static String formatMinute(Date date) {
        return format2(date, PATTERN_MINUTE);
    }

    public static String formatSecond(Date date) {
        return format2(date, PATTERN_SECOND);
    }

    public static String formatMillis(Date date) {
        return format2(date, PATTERN_MILLIS);
    }

    public static String formatTime(Date date) {
        return format2(date, "HH:mm");
    }

    public static String formatRelative(Date date) {
        return TimeFormatUtil.formatDate(date);
    }

    public static Date parseDate(String str) {
        return parse(str, PATTERN_DATE);
    }

    public static Date parseMinute(String str) {
        return parse(str, PATTERN_MINUTE);
    }

    public static Date parseSecond(String str) {
        return parse(str, PATTERN_SECOND);
    }

    public static String nowDate() {
        return formatDate(new Date());
    }

    public static String nowFormatted() {
        return formatSecond(new Date());
    }

    public static int currentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int currentMonth() {
        // Calendar.MONTH counts from 0, so 1 is added to give January as 1.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }

    public static String weekdayName(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // For example, a Wednesday has DAY_OF_WEEK 4 and maps to index 3.
        return WEEKDAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    /**
     * A negative minutes value moves the date back. Calendar.add rolls over hours and days as
     * needed.
     */
    public static Date addMinutes(Date date, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, minutes);
        return calendar.getTime();
    }

    public static Date startOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static Date endOfDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        // The end of the day is set to 23:59:59.999 so that it stays within the same calendar day
        // in the default time zone.
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTime();
    }

    public static int compareDates(Date date1, Date date2) {
        return date1.compareTo(date2);
    }

    /**
     * Both times are truncated to whole minutes before comparison. For example, 10:00:05 and
     * 10:00:55 compare as equal.
     */
    public static int compareMinutes(Date date1, Date date2) {
        long m1 = date1.getTime() / (60 * 1000);
        long m2 = date2.getTime() / (60 * 1000);
        return m1 < m2 ? -1 : (m1 == m2 ? 0 : 1);
    }

    public static long hoursBetween(Date date1, Date date2) {
        // The result is the absolute value and truncates toward zero. For example, a gap of 90
        // minutes gives 1 hour.
        return Math.abs(date2.getTime() - date1.getTime()) / (60 * 60 * 1000);
    }

    public static long minutesBetween(Date date1, Date date2) {
        return Math.abs(date2.getTime() - date1.getTime()) / (60 * 1000);
    }

    /**
     * 两个时间的差，拆成天、时、分、秒；end 不晚于 start 时返回 null
     */
    public static long[] timeDiffParts(Date start, Date end) {
        if (start == null || end == null) {
            return null;
        }
        // Milliseconds are truncated to whole seconds before the checks. A gap shorter than one
        // second therefore counts as 0 and returns null.
        long diff = (end.getTime() - start.getTime()) / 1000;
        if (diff <= 0) {
            return null;
        }
        // For example, a diff of 90061 seconds gives 1 day, then 3661 % 86400 / 3600 = 1 hour,
        // 90061 % 3600 / 60 = 1 minute and 1 second.
        long days = diff / (24 * 60 * 60);
        long hours = diff % (24 * 60 * 60) / (60 * 60);
        long minutes = diff % (60 * 60) / 60;
        long seconds = diff % 60;
        return new long[] {days, hours, minutes, seconds};
    }

    public static boolean isSameString(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }
}
