/*
 * Reads and writes SDK settings in the private "obbelix_sdk" SharedPreferences file: the appId,
 * the live-control JSON, and remaining seconds and days. Access goes through prefs(), which
 * returns null before AppContextHolder has a context; writes are then dropped, and reads give null
 * or 0. Writes use apply, so they reach disk asynchronously.
 */
package com.obbelix.common.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.obbelix.common.AppContextHolder;
import com.obbelix.common.json.JSon;
import com.obbelix.common.model.LiveControlConfig;

/**
 * SDK全局偏好（appId、用户、课时余额、控制服务器列表）
 */
public class PreferenceHelper {

    private static SharedPreferences prefs() {
        Context context = AppContextHolder.getContext();
        return context == null ? null
                : context.getSharedPreferences("obbelix_sdk", Context.MODE_PRIVATE);
    }

    private static String getString(String key) {
        SharedPreferences sp = prefs();
        return sp == null ? null : sp.getString(key, null);
    }

    private static int getInt(String key) {
        SharedPreferences sp = prefs();
        // 0 is also the result for a missing key, so a value that was never set reads the same as
        // zero remaining.
        return sp == null ? 0 : sp.getInt(key, 0);
    }

    public static void setAppId(String appId) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putString("app_id", appId).apply();
        }
    }

    public static String getAppId() {
        return getString("app_id");
    }

    /**
     * The user id is not stored here; it comes from AppContextHolder's memory.
     */
    public static String getUserId() {
        return AppContextHolder.getUserId();
    }

    public static void setLiveControlConfig(String json) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putString("live_control_config", json).apply();
        }
    }

    public static LiveControlConfig getLiveControlConfig() {
        String json = getString("live_control_config");
        // The JSON is stored raw and parsed on every read; malformed JSON yields null through
        // JSon.parse.
        return json == null ? null : JSon.getInstance().parse(json, LiveControlConfig.class);
    }

    /**
     * 保存余额接口返回的剩余课时秒数与包月天数
     */
    public static void setRemaining(int seconds, int days) {
        SharedPreferences sp = prefs();
        if (sp != null) {
            sp.edit().putInt("remaining_seconds", seconds).putInt("remaining_days", days).apply();
        }
    }

    public static int getRemainingSeconds() {
        return getInt("remaining_seconds");
    }

    public static int getRemainingDays() {
        return getInt("remaining_days");
    }
}
