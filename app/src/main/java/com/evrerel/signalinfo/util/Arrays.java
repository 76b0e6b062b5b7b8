package com.evrerel.signalinfo.util;

import java.lang.reflect.Array;

/**
 * 模仿java.util.Arrays提供数组的操作
 *
 */
public class Arrays {

    private Arrays() {
    }

    /**
     * @param a
     * @param newLength
     *
     * @return an array of the same type as the original array, truncated or
     * padded with null's so it has the indicated length
     */
    public static Object[] copyOf(final Object[] a, final int newLength) {
        // The copy keeps the runtime array type of a, so a String[] input gives back a String[].
        return copyOf(a, newLength, a.getClass());
    }

    /**
     * @param a
     * @param newLength
     * @param newType
     *
     * @return an array of type newType, truncated or padded with null's so it
     * has the indicated length
     */
    public static Object[] copyOf(final Object[] a, final int newLength, final Class newType) {
        // newType must be an array class. Object[] skips reflection. A negative newLength throws.
        // Example: copying 3 elements to length 5 pads two nulls, and copying to length 2 keeps
        // the first two. Elements are shared, not cloned.
        final Object[] copy = (newType == Object[].class) ? new Object[newLength]
                : (Object[]) Array.newInstance(newType.getComponentType(), newLength);
        System.arraycopy(a, 0, copy, 0, Math.min(a.length, newLength));
        return copy;
    }
}
