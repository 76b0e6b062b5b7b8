/*
 * Builds API URLs from UrlConfig and computes a request check string: the query, followed by
 * "&appId=" and the stored appId, hashed with MD5 and written as 32 lowercase hex characters.
 */
package com.obbelix.common.api;

import com.obbelix.common.config.UrlConfig;
import com.obbelix.common.prefs.PreferenceHelper;

import java.security.MessageDigest;

public class ApiHelper {

    public static String getUrl(String path) {
        return UrlConfig.getApiUrl(path);
    }

    /**
     * 请求校验串：MD5(参数串 + "&appId=" + appId)
     */
    public static String getToken(String query) {
        String src = query + "&appId=" + PreferenceHelper.getAppId();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(src.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns the signed byte into 0–255, so -1 prints as ff rather than a
                // negative number.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
