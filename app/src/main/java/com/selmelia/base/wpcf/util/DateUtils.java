/*
 * Static helpers that parse and format with two fixed patterns, date only and date-time to the
 * second, plus minute arithmetic. Every call builds its own SimpleDateFormat, so no formatter
 * instance is shared between calls or threads. Parsing and formatting use the default time zone.
 */
package com.selmelia.base.wpcf.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具，格式：日期 yyyy-MM-dd，时间 yyyy-MM-dd HH:mm:ss
 */
public abstract class DateUtils {

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private static final String DATETIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * 解析 yyyy-MM-dd HH:mm:ss，无法解析返回null
     */
    public static Date string2DateTime(String s) {
        return parse(s, DATETIME_PATTERN);
    }

    /**
     * 解析 yyyy-MM-dd（后面多余的部分忽略），无法解析返回null
     */
    public static Date string2Date(String s) {
        return parse(s, DATE_PATTERN);
    }

    /**
     * 格式化为 yyyy-MM-dd HH:mm:ss，null返回null
     */
    public static String date2StringBySecond(Date date) {
        if (date == null) {
            return null;
        }
        return new SimpleDateFormat(DATETIME_PATTERN).format(date);
    }

    /**
     * 当前日期 yyyy-MM-dd
     */
    public static String currentDate2String() {
        return new SimpleDateFormat(DATE_PATTERN).format(new Date());
    }

    /**
     * 在date上增加分钟数（可为负）
     */
    public static Date addMinute(Date date, int minute) {
        // Calendar.add carries into hours and days, e.g. 23:50 plus 15 minutes gives 00:05 on the
        // next day, and a negative count goes back.
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.MINUTE, minute);
        return c.getTime();
    }

    /**
     * Null and unparsable text both give null; parsing stops once the pattern is satisfied, and
     * the lenient default rolls a month of 13 into the following year instead of failing.
     */
    private static Date parse(String s, String pattern) {
        if (s == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(s);
        } catch (ParseException e) {
            return null;
        }
    }
}
