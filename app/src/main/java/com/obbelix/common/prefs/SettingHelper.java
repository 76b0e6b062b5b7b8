/*
 * Reads live_mode from the same "obbelix_sdk" preferences that PreferenceHelper uses, returning 0
 * when no context is set or the key is absent.
 */
package com.obbelix.common.prefs;

import android.content.Context;

import com.obbelix.common.AppContextHolder;

/**
 * 答疑设置
 */
public class SettingHelper {

    /**
     * 答疑模式：1 时老师已连线后退出也进入取消评价页
     */
    public static int getLiveMode() {
        Context context = AppContextHolder.getContext();
        if (context == null) {
            return 0;
        }
        return context.getSharedPreferences("obbelix_sdk", Context.MODE_PRIVATE)
                .getInt("live_mode", 0);
    }
}
