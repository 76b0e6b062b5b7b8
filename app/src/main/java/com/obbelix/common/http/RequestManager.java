/*
 * Lazily creates one Volley RequestQueue on the application context and adds requests to it. The
 * first getInstance call fixes the queue, and later context arguments are ignored. The no-argument
 * overload uses AppContextHolder's context, so that context must be set before the first call.
 */
package com.obbelix.common.http;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.obbelix.common.AppContextHolder;

/**
 * Volley请求队列单例
 */
public class RequestManager {

    private static RequestManager instance;

    private final RequestQueue requestQueue;

    private RequestManager(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public static RequestManager getInstance() {
        return getInstance(AppContextHolder.getContext());
    }

    public <T> void addRequest(Request<T> request) {
        requestQueue.add(request);
    }
}
