/*
 * Adds a null-or-empty check before delegating to JSon.parse, so callers get null both for absent
 * content and for parse failures.
 */
package com.obbelix.common.json;

/**
 * 服务端推送内容解析
 */
public class JsonParser {

    private static final JsonParser instance = new JsonParser();

    public static JsonParser getInstance() {
        return instance;
    }

    /**
     * 解析失败或内容为空返回null
     */
    public <T> T fromJson(String json, Class<T> clazz) {
        if (json == null || json.length() == 0) {
            return null;
        }
        return JSon.getInstance().parse(json, clazz);
    }
}
