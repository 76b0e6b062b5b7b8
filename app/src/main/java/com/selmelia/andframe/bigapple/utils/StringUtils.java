/*
 * Static string helpers: cutting text down with a suffix, a display length that counts non-ASCII
 * chars as two, charset conversion that returns null instead of throwing, null-aware equality, and
 * splitting handed to Commons Lang.
 */
package com.selmelia.andframe.bigapple.utils;

import java.io.UnsupportedEncodingException;

/**
 * 字符串工具
 */
public abstract class StringUtils {

    /**
     * 超过 maxLength 个字符时截取前 maxLength 个并加上 suffix
     */
    public static String cutOut(String str, int maxLength, String suffix) {
        // A null or short-enough string comes back unchanged and gets no suffix.
        if (str == null || str.length() <= maxLength) {
            return str;
        }
        // For example "abcdef" with maxLength 3 and suffix "..." gives "abc..."; a null suffix
        // just cuts.
        return str.substring(0, maxLength) + (suffix == null ? "" : suffix);
    }

    /**
     * 实际长度：中文（非ASCII）字符算2，其它算1
     */
    public static int getRealLength(String str) {
        if (str == null) {
            return 0;
        }
        int length = 0;
        for (int i = 0; i < str.length(); i++) {
            // Counts UTF-16 chars, not code points, so "a中" gives 3 and a character outside the
            // BMP, being two surrogate chars, counts 4.
            length += str.charAt(i) > 0x7f ? 2 : 1;
        }
        return length;
    }

    /**
     * 按指定编码取字节，编码不支持时返回null
     */
    public static byte[] getBytes(String str, String charsetName) {
        if (str == null) {
            return null;
        }
        try {
            return str.getBytes(charsetName);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * 按指定编码生成字符串，编码不支持时返回null
     */
    public static String newString(byte[] bytes, String charsetName) {
        if (bytes == null) {
            return null;
        }
        try {
            return new String(bytes, charsetName);
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    /**
     * 两个字符串是否相等，都为null时相等
     */
    public static boolean equals(String str1, String str2) {
        return str1 == null ? str2 == null : str1.equals(str2);
    }

    /**
     * 按分隔字符拆分，忽略空段
     */
    public static String[] split(String str, String separatorChars) {
        // Adjacent separators count as one, a null separatorChars splits on whitespace, and a null
        // str gives null.
        return org.apache.commons.lang.StringUtils.split(str, separatorChars);
    }
}
