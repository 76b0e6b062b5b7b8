/*
 * Null and emptiness checks for strings; isNotBlank also treats a whitespace-only string such as "
 * " as blank.
 */
package com.obbelix.common.utils;

/**
 * 字符串工具
 */
public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }

    public static boolean isNotBlank(String str) {
        return str != null && str.trim().length() > 0;
    }
}
