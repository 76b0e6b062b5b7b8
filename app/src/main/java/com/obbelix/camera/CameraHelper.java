/*
 * Holds one pending photo-result callback in static state, with a request type and a key-value
 * extras map that the camera page reads. setCallback starts a new request and wipes extras left
 * from the previous one. dispatch hands the result to the callback at most once, clearing it and
 * the extras under the class lock.
 */
package com.obbelix.camera;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * 拍照页的参数与结果回调（一次拍照一个回调）
 */
public class CameraHelper {

    /**
     * 拍照完成，data 里的 "upload_bean" 为 UploadImageTask
     */
    public interface Callback {
        void onResult(Activity activity, Intent data);
    }

    private static int requestType;
    private static Callback callback;
    private static final Map<String, Object> extras = new HashMap<String, Object>();

    public static synchronized void setCallback(int type, Callback cb) {
        requestType = type;
        callback = cb;
        extras.clear();
    }

    public static synchronized void putExtra(String key, Object value) {
        extras.put(key, value);
    }

    static synchronized Object getExtra(String key) {
        return extras.get(key);
    }

    static synchronized int getRequestType() {
        return requestType;
    }

    /**
     * 交付结果后清除回调
     */
    static void dispatch(Activity activity, Intent data) {
        Callback cb;
        synchronized (CameraHelper.class) {
            cb = callback;
            callback = null;
            extras.clear();
        }
        // The callback runs after the lock is released, so other threads can register a new
        // callback while it runs.
        if (cb != null) {
            cb.onResult(activity, data);
        }
    }
}
