/*
 * Singleton around one Gson instance. parse prints the stack trace and returns null instead of
 * throwing when the JSON is malformed or does not match clazz.
 */
package com.obbelix.common.json;

import com.google.gson.Gson;

/**
 * JSON与Model互转（控制服务器消息、配置）
 */
public class JSon {

    private static final JSon instance = new JSon();

    private final Gson gson = new Gson();

    public static JSon getInstance() {
        return instance;
    }

    /**
     * 解析失败返回null
     */
    public <T> T parse(String json, Class<T> clazz) {
        try {
            return gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public String toJSONString(Object obj) {
        return gson.toJson(obj);
    }
}
