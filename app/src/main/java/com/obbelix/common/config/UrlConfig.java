/*
 * Builds every server address from one fixed base. getApiUrl("config/getParams") gives BASE_URL +
 * "api/config/getParams", and both base getters return BASE_URL itself.
 */
package com.obbelix.common.config;

/**
 * SDK服务端地址配置（本地服务端）
 */
public class UrlConfig {

    private static final String BASE_URL = "http://127.0.0.1:18082/";

    public static String getBaseUrl() {
        return BASE_URL;
    }

    public static String getWebBaseUrl() {
        return BASE_URL;
    }

    public static String getApiUrl(String path) {
        return BASE_URL + "api/" + path;
    }
}
