/*
 * Uploads the board images one at a time on a background thread and then calls back on the main
 * thread. Each image goes to live/uploadDraw with its zero-based index as page, plus the order id
 * when one is given. An IOException on one image is logged, and the loop continues with the next
 * page.
 */
package com.obbelix.live.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obbelix.common.config.UrlConfig;
import com.obbelix.common.util.ThreadUtil;
import com.obbelix.live.LiveLog;
import com.obbelix.search.FeedUploader;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 直播结束时上传老师的板书截图
 */
public class LiveTools {

    /**
     * 上传完成（不论成败）在主线程回调
     */
    public interface DrawCallback {
        void onFinished();
    }

    /**
     * drawings and callback must be non-null; an empty list posts nothing but still calls back.
     */
    public static void uploadDrawings(Context context, final String orderId, final List<String> drawings,
                                      final DrawCallback callback) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < drawings.size(); i++) {
                    // Each image gets a fresh map, so its request carries only its own page
                    // number; the third image, for example, is sent with page 2.
                    Map<String, String> params = new HashMap<String, String>();
                    if (orderId != null) {
                        params.put("orderId", orderId);
                    }
                    params.put("page", String.valueOf(i));
                    try {
                        FeedUploader.postImage(UrlConfig.getApiUrl("live/uploadDraw"), params,
                                drawings.get(i));
                    } catch (IOException e) {
                        LiveLog.e("uploadDrawings error: " + e);
                    }
                }
                // Posting through a Handler on the main looper lets onFinished update the UI
                // directly.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFinished();
                    }
                });
            }
        });
    }
}
