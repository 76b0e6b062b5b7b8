/*
 * Takes an UploadImageTask from the start intent, uploads its image on a background thread and
 * reports the outcome by local broadcast. Whether the params hold the live order id decides both
 * the endpoint, live/uploadImg or live/uploadQuestion, and the broadcast prefix. Only the live
 * case first sends a progress broadcast with progress and size both 0. The task's status moves to
 * in-progress, then to success or failure before the task is broadcast, and a success broadcast
 * also carries the returned image URL.
 */
package com.obbelix.live.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.obbelix.common.config.UrlConfig;
import com.obbelix.common.json.JSon;
import com.obbelix.common.model.UploadImageTask;
import com.obbelix.common.model.UploadTask;
import com.obbelix.common.util.ThreadUtil;
import com.obbelix.live.ui.model.LiveImgUploadResult;
import com.obbelix.search.FeedUploader;

import java.io.IOException;
import java.util.Map;

/**
 * 直播图片上传服务。答疑中追加的图片（参数含 liveOrderId）发 live_upload_*，
 * 提问图片发 live_feed_upload_*；广播带 "upload_bean" 与 "img_url"。
 */
public class UploadService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing upload_bean extra means nothing is uploaded.
        final UploadImageTask task = intent == null ? null
                : (UploadImageTask) intent.getSerializableExtra("upload_bean");
        if (task != null) {
            ThreadUtil.execute(new Runnable() {
                @Override
                public void run() {
                    upload(task);
                }
            });
        }
        // START_NOT_STICKY means that if the process is killed, the system does not restart the
        // service to redo unfinished uploads.
        return START_NOT_STICKY;
    }

    private void upload(UploadImageTask task) {
        Map<String, String> params = task.getParams();
        // A task with null params counts as a question image.
        boolean inLive = params != null && params.containsKey(UploadImageTask.LIVE_ORDER_ID);
        String prefix = inLive ? "com.obbelix.bangbang.broadcast.live_upload_"
                : "com.obbelix.bangbang.broadcast.live_feed_upload_";
        if (inLive) {
            Intent progress = new Intent("com.obbelix.bangbang.broadcast.live_upload_progress");
            progress.putExtra("upload_bean", task);
            progress.putExtra("progress", 0);
            progress.putExtra("size", 0);
            LocalBroadcastManager.getInstance(this).sendBroadcast(progress);
        }
        task.setStatus(UploadTask.UPLOAD_STATUS_ING);
        LiveImgUploadResult result = null;
        try {
            String json = FeedUploader.postImage(UrlConfig.getApiUrl(inLive ? "live/uploadImg"
                    : "live/uploadQuestion"), params, task.getImagePath());
            result = JSon.getInstance().parse(json, LiveImgUploadResult.class);
        } catch (IOException e) {
            // The exception is only printed; the failure broadcast below still goes out.
            e.printStackTrace();
        }
        Intent intent;
        // Any outcome other than a parsed reply with code 0, an IOException included, ends in the
        // failure branch.
        if (result != null && result.isSuccess()) {
            task.setStatus(UploadTask.UPLOAD_STATUS_SUCCESS);
            intent = new Intent(prefix + "success");
            intent.putExtra("img_url", result.getImgUrl());
        } else {
            task.setStatus(UploadTask.UPLOAD_STATUS_FAILE);
            // Receivers must register for this exact suffix, for example
            // com.obbelix.bangbang.broadcast.live_feed_upload_faile for a question image.
            intent = new Intent(prefix + "faile");
        }
        // The task is attached after its status has been set, so receivers see the final status.
        intent.putExtra("upload_bean", task);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
