/*
 * Adds request helpers on top of HttpUtil: a keyed POST that delegates to postWithKey, and
 * multipart uploads sent through AsyncHttpClient. The single-file upload puts its file under the
 * field "fileItem" and calls the general upload with an empty parameter map and a null key, so no
 * signature field is added. The general upload adds the text params first, then a securyKey
 * signature computed by SignUtils2 from those same params, then the files. It passes the text
 * response to the RequestCallBack.
 */
package net.quatenex.szxy.android.util;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.selmelia.andframe.bigapple.http.client.RequestCallBack;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 旧任务沿用的名称，请求由 {@link HttpUtil} 完成
 */
public abstract class HttpUtils extends HttpUtil {

    public static String requestURLPost(String url, Map<String, String> params, String key) {
        return postWithKey(url, params, key);
    }

    /**
     * 上传一个文件（不带参数和签名），以 "fileItem" 提交
     */
    public static void uploadFile(String url, File file, RequestCallBack<String> callBack) {
        Map<String, File> files = new HashMap<String, File>();
        files.put("fileItem", file);
        // An empty map is passed rather than null because the general overload iterates
        // params.entrySet() before anything else.
        uploadFile(url, new HashMap<String, String>(), null, files, callBack);
    }

    /**
     * 上传文件：params 及以 key 签名的 securyKey 与 files 一起以 multipart 提交，回调在主线程
     */
    public static void uploadFile(String url, Map<String, String> params, String key, Map<String, File> files,
            final RequestCallBack<String> callBack) {
        RequestParams requestParams = new RequestParams();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            requestParams.put(entry.getKey(), entry.getValue());
        }
        // The signature covers only the text params, never the files; a null or empty key skips
        // the field entirely.
        if (!StringUtils.isEmpty(key)) {
            requestParams.put("securyKey", SignUtils2.signParams(params, key));
        }
        // RequestParams.put with a File throws FileNotFoundException for a missing file; the
        // callback then gets status 0 and no request is sent at all.
        try {
            for (Map.Entry<String, File> entry : files.entrySet()) {
                requestParams.put(entry.getKey(), entry.getValue());
            }
        } catch (FileNotFoundException e) {
            callBack.onFailure(e, 0, "文件不存在");
            return;
        }
        // A new client is created on each call; on success only the body reaches the callback, and
        // on failure the throwable, HTTP status and body text are passed while headers are
        // dropped.
        new AsyncHttpClient().post(url, requestParams, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                callBack.onSuccess(responseString);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                callBack.onFailure(throwable, statusCode, responseString);
            }
        });
    }

}
