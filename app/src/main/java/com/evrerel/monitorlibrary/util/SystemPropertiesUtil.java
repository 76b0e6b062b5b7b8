package com.evrerel.monitorlibrary.util;

import java.lang.reflect.Method;

/**
 * Reads the hidden android.os.SystemProperties class through reflection and caches the lookups in
 * static fields.
 */
public class SystemPropertiesUtil {
    private static Class<?> systemPropertiesClass = null;
    private static Method getMethod = null;
    private static Method getIntMethod = null;

    /**
     * Get the value for the given key.
     * @return null if the value can't be read
     */
    public static String get(String key) {
        init();
        String ret = null;
        try {
            // A static method is being invoked, so the target argument is ignored. Any failure
            // yields null.
            ret = (String) getMethod.invoke(systemPropertiesClass, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Get the int value for the given key.
     * @return def if the value can't be read
     */
    public static int getInt(String key, int def) {
        init();
        int ret = def;
        try {
            Integer value = (Integer) getIntMethod.invoke(systemPropertiesClass, key, def);
            ret = value.intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static int getSdkVersion() {
        // Returns -1 when the property cannot be read.
        return getInt("ro.build.version.sdk", -1);
    }

    private static void init() {
        try {
            // If forName fails, the lookup is retried on every call. If a method lookup fails once
            // the class is found, it is never retried, and calls return null or def.
            if (systemPropertiesClass == null) {
                systemPropertiesClass = Class.forName("android.os.SystemProperties");
                getMethod = systemPropertiesClass.getDeclaredMethod("get", String.class);
                getIntMethod = systemPropertiesClass.getDeclaredMethod("getInt", String.class,
                        Integer.TYPE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
