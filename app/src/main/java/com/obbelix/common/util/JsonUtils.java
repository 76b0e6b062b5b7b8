/*
 * Singleton over one Gson instance; unlike JSon.parse, fromJson lets parse exceptions reach the
 * caller.
 */
package com.obbelix.common.util;

import com.google.gson.Gson;

/**
 * Gson单例包装
 */
public class JsonUtils {

    private static final JsonUtils instance = new JsonUtils();

    private final Gson gson = new Gson();

    public static JsonUtils getInstance() {
        return instance;
    }

    public String toJson(Object obj) {
        return gson.toJson(obj);
    }

    public <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }
}
