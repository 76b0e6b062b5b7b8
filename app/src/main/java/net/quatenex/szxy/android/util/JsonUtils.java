/*
 * Returns the long stored under key, or 0 when the key is absent; a present but non-numeric value
 * still makes getLong throw.
 */
package net.quatenex.szxy.android.util;

import org.json.JSONObject;

/**
 * Json相关的工具类
 */
public abstract class JsonUtils {

    public static long optLong(JSONObject json, String key) throws Exception {
        return json.has(key) ? json.getLong(key) : 0;
    }
}
