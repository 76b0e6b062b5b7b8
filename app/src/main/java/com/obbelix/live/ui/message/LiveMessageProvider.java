/*
 * Reads three optional strings, the bottom loading text and two image URLs, from the obbelix_sdk
 * shared preferences on every call. It returns null when a key is missing or no application
 * context is held yet.
 */
package com.obbelix.live.ui.message;

import android.content.Context;

import com.obbelix.common.AppContextHolder;

/**
 * 答疑等待界面的文案与图片（来自服务端配置，没有配置时为null，界面用默认内容）
 */
public class LiveMessageProvider {

    private static LiveMessageProvider instance;

    public static synchronized LiveMessageProvider getInstance() {
        if (instance == null) {
            instance = new LiveMessageProvider();
        }
        return instance;
    }

    /**
     * Nothing is cached, so a value written to the preferences is seen on the next call.
     */
    private String read(String key) {
        if (AppContextHolder.getContext() == null) {
            return null;
        }
        return AppContextHolder.getContext().getSharedPreferences("obbelix_sdk", Context.MODE_PRIVATE)
                .getString(key, null);
    }

    public String getBottomText() {
        return read("live_loading_text");
    }

    public String getSpeakingImageUrl() {
        return read("live_speaking_img");
    }

    public String getCancelImageUrl() {
        return read("live_cancel_img");
    }
}
