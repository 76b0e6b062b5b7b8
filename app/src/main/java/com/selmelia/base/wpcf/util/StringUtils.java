/*
 * Null-tolerant helpers for converting between String and bytes under a named charset, returning
 * null for null input, plus an emptiness test. An unknown charset name is rethrown as an unchecked
 * IllegalArgumentException carrying that name, so callers handle no checked exception.
 */
package com.selmelia.base.wpcf.util;

import java.io.UnsupportedEncodingException;

/**
 * 字符串工具
 */
public abstract class StringUtils {

    /**
     * 按指定字符集取字节，null返回null
     */
    public static byte[] getBytes(String s, String charsetName) {
        if (s == null) {
            return null;
        }
        try {
            return s.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(charsetName, e);
        }
    }

    /**
     * 按指定字符集构造字符串，null返回null
     */
    public static String newString(byte[] bytes, String charsetName) {
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(charsetName, e);
        }
    }

    /**
     * null或长度为0
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
