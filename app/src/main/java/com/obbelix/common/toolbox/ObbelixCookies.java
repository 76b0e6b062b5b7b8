/*
 * Serializable holder for credential strings. getCookieList returns the field's own list as a raw
 * List, so callers add to it directly.
 */
package com.obbelix.common.toolbox;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 登录凭据列表，第一个为用户标识
 */
public class ObbelixCookies implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> cookieList = new ArrayList<String>();

    public List getCookieList() {
        return cookieList;
    }
}
