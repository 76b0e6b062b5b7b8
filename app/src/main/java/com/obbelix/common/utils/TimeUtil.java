/*
 * Two identical wrappers that return the wall-clock time in milliseconds.
 */
package com.obbelix.common.utils;

/**
 * 时间工具
 */
public class TimeUtil {

    public static long now() {
        return System.currentTimeMillis();
    }

    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
