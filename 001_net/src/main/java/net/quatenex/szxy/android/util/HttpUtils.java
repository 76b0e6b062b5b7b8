package net.quatenex.szxy.android.util;

import java.util.Map;

/**
 * 旧任务沿用的名称，请求由 {@link HttpUtil} 完成
 */
public abstract class HttpUtils extends HttpUtil {

    public static String requestURLPost(String url, Map<String, String> params, String key) {
        return postWithKey(url, params, key);
    }

}
