/*
 * Null-tolerant emptiness checks for strings, collections, arrays and maps, and a digits-only
 * check built on a precompiled pattern.
 */
package com.selmelia.andframe.bigapple.utils;

import java.util.Collection;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 校验工具
 */
public abstract class Validators {

    /**
     * Used with matches(), so the whole string must be ASCII digits: "-1", "1.5" and " 12" fail,
     * and there is no length limit, so a match may not fit in an int.
     */
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    /**
     * 字符串为null或长度为0
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 集合为null或没有元素
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 数组为null或长度为0
     */
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }

    /**
     * Map为null或没有元素
     */
    public static boolean isEmpty(Map<?, ?> map) {
        return map == null || map.isEmpty();
    }

    /**
     * 是否为非负整数（只含数字）
     */
    public static boolean isNumber(String str) {
        // The empty check comes first because matching a null string would throw.
        return !isEmpty(str) && NUMBER.matcher(str).matches();
    }
}
