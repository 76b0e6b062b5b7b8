/*
 * Volley POST request that sends form parameters and decodes the response body into clazz with a
 * shared Gson instance. Success reaches Listener.onResponse through deliverResponse. Failures,
 * parse errors included, reach Listener.onError through the error listener given to the
 * superclass. getParams merges in the current user id when the request is sent.
 */
package com.obbelix.common.http;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.obbelix.common.AppContextHolder;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * POST表单请求，返回JSON解析为Bean
 */
public class BeanRequest<T> extends Request<T> {

    /**
     * 请求结果回调（主线程）
     */
    public interface Listener<T> {
        void onResponse(T bean);

        void onError(VolleyError error);
    }

    private static final Gson gson = new Gson();

    private final Map<String, String> params;
    private final Class<T> clazz;
    private final Listener<T> listener;

    public BeanRequest(String url, Map<String, String> params, Class<T> clazz,
                       final Listener<T> listener) {
        // The error listener must be handed to super before the fields are set, so it captures the
        // constructor argument rather than this.listener.
        super(Method.POST, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
        this.params = params == null ? new HashMap<String, String>() : params;
        this.clazz = clazz;
        this.listener = listener;
    }

    public BeanRequest(String url, Class<T> clazz, Listener<T> listener) {
        this(url, null, clazz, listener);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Works on a copy so the added uid never changes the caller's map. An explicit "uid" param
        // wins, and no uid is added while the user id is null.
        Map<String, String> all = new HashMap<String, String>(params);
        String uid = AppContextHolder.getUserId();
        if (uid != null && !all.containsKey("uid")) {
            all.put("uid", uid);
        }
        return all;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header and defaults to UTF-8.
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(gson.fromJson(json, clazz),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }
}
