/*
 * Builds an ObbelixCookies whose only entry is the current user id from AppContextHolder, or
 * returns null when that id is null or empty. Each call makes a fresh object.
 */
package com.obbelix.common.preference;

import com.obbelix.common.AppContextHolder;
import com.obbelix.common.toolbox.ObbelixCookies;

/**
 * 用户凭据
 */
public class UserPreferenceHelper {

    /**
     * 未设置用户时返回null
     */
    @SuppressWarnings("unchecked")
    public static ObbelixCookies getCookies() {
        String uid = AppContextHolder.getUserId();
        if (uid == null || uid.length() == 0) {
            return null;
        }
        ObbelixCookies cookies = new ObbelixCookies();
        cookies.getCookieList().add(uid);
        return cookies;
    }
}
