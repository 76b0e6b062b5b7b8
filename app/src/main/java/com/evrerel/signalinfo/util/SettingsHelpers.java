/*
 * Reads and writes typed user settings in the preference store Android keeps for an Activity.
 * Every read and write goes through getSharedPreferences. addSharedPreference picks the editor put
 * method by the value's runtime type and commits synchronously. The getPreference overloads pick
 * the typed getter by the type of the default value passed.
 */
package com.evrerel.signalinfo.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.Set;

public final class SettingsHelpers {
    private final static String TAG = SignalHelpers.class.getSimpleName();

    private SettingsHelpers() {
    }


    /**
     * The integer key becomes its decimal text, so key 7 and key "7" name the same entry.
     */
    public static boolean addSharedPreference(Activity origin, int key, Object value) {
        return addSharedPreference(origin, String.valueOf(key), value);
    }

    /**
     * 用户设置信息保存
     *
     * @param origin
     * @param key
     * @param value
     *
     * @return
     */
    public static boolean addSharedPreference(Activity origin, String key, Object value) {
        final SharedPreferences prefs = getSharedPreferences(origin);
        final SharedPreferences.Editor editor = prefs.edit();

        // Only Boolean, String, Integer, Set, Float and Long values are written; any other type,
        // or a null value, matches no branch and the method returns false without writing. Each
        // branch uses commit, so the write reaches storage before returning and its success flag
        // becomes the result.
        try {
            if (value instanceof Boolean) {
                return editor.putBoolean(key, (Boolean) value).commit();
            } else if (value instanceof String) {
                return editor.putString(key, (String) value).commit();
            } else if (value instanceof Integer) {
                return editor.putInt(key, (Integer) value).commit();
            } else if (value instanceof Set<?>) {
                return editor.putStringSet(key, (Set<String>) value).commit();
            } else if (value instanceof Float) {
                return editor.putFloat(key, (Float) value).commit();
            } else if (value instanceof Long) {
                return editor.putLong(key, (Long) value).commit();
            }
        } catch (ClassCastException ex) {
            Log.e(TAG, String.format("Cannot convert %s", value.toString()), ex);
            return false;
        }

        return false;
    }

    /**
     * 获取用户首选项设置
     *
     * @param origin
     * @param key
     * @param defValue
     *
     * @return
     */
    public static float getPreference(Activity origin, String key, float defValue) {
        return getSharedPreferences(origin).getFloat(key, defValue);
    }

    public static int getPreference(Activity origin, String key, int defValue) {
        return getSharedPreferences(origin).getInt(key, defValue);
    }

    public static long getPreference(Activity origin, String key, long defValue) {
        return getSharedPreferences(origin).getLong(key, defValue);
    }

    public static String getPreference(Activity origin, String key, String defValue) {
        return getSharedPreferences(origin).getString(key, defValue);
    }

    public static Set getPreference(Activity origin, String key, Set defValues) {
        return getSharedPreferences(origin).getStringSet(key, defValues);
    }

    public static boolean getPreference(Activity origin, String key, boolean defValue) {
        return getSharedPreferences(origin).getBoolean(key, defValue);
    }

    /**
     * Activity.getPreferences uses a file named after the activity's class, so a value saved
     * through one activity class is not read back through another.
     */
    public static SharedPreferences getSharedPreferences(Activity origin) {
        return origin.getPreferences(Context.MODE_PRIVATE);
    }
}
