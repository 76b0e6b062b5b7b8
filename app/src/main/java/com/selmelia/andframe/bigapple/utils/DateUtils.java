/*
 * Converts between Date and text in the single pattern yyyy-MM-dd HH:mm:ss. Null or unparsable
 * input maps to null instead of throwing.
 */
package com.selmelia.andframe.bigapple.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期工具
 */
public abstract class DateUtils {

    private static final String PATTERN_SECOND = "yyyy-MM-dd HH:mm:ss";

    /**
     * 日期转为字符串，格式 yyyy-MM-dd HH:mm:ss；null 返回 null
     */
    public static String date2String(Date date) {
        return date2StringBySecond(date);
    }

    /**
     * 日期转为字符串，精确到秒：yyyy-MM-dd HH:mm:ss；null 返回 null
     */
    public static String date2StringBySecond(Date date) {
        if (date == null) {
            return null;
        }
        // A new SimpleDateFormat per call avoids sharing that non-thread-safe class; the default
        // time zone and locale apply.
        return new SimpleDateFormat(PATTERN_SECOND).format(date);
    }

    /**
     * 解析 yyyy-MM-dd HH:mm:ss 格式的字符串；为空或格式不对时返回 null
     */
    public static Date string2DateTime(String str) {
        if (Validators.isEmpty(str)) {
            return null;
        }
        try {
            // Parsing is lenient by default: out-of-range fields roll over, and trailing text
            // after a match is ignored.
            return new SimpleDateFormat(PATTERN_SECOND).parse(str);
        } catch (ParseException e) {
            return null;
        }
    }
}
