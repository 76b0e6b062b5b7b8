/*
 * Null, empty and blank checks for character sequences; isNullOrEmpty and safeEquals build on
 * isEmpty.
 */
package com.evrerel.signalinfo.util;

/**
 * 字符串判定
 *
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * @param cs
     *
     * @return
     */
    public static boolean isEmpty(final CharSequence cs) {
        // cs must not be null, since length() is called on it; use isNullOrEmpty when null is
        // possible.
        return cs.length() == 0;
    }

    /**
     * @param cs
     *
     * @return
     */
    public static boolean isNullOrEmpty(final CharSequence cs) {
        if (cs == null) {
            return true;
        }

        return isEmpty(cs);
    }

    /**
     *
     * @param cs
     *
     * @return
     */
    public static boolean isNullOrWhiteSpace(final CharSequence cs) {
        // Empty text, and text made only of whitespace such as spaces, tabs or newlines, gives
        // true.
        if (cs == null) {
            return true;
        }

        for (int i = 0; i < cs.length(); i++) {
            if (!Character.isWhitespace(cs.charAt(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * 判断两个字符串是否都不是空并且相等。
     *
     * @param a 字符串a
     * @param b 字符串b
     * @return 都不为空并且相等（true），否则（false）
     *
     */
    public static boolean safeEquals(final CharSequence a, final CharSequence b) {
        // Equality uses a.equals(b), so a String and a StringBuilder holding the same characters
        // compare false.
        return !isNullOrEmpty(a) && !isNullOrEmpty(b) && a.equals(b);
    }
}
