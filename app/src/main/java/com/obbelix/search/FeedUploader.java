/*
 * Uploads a photo-search image off the main thread. upload marks the task in progress, posts the
 * image and its params as multipart form data through postImage, and parses the reply into a
 * FeedDetail. On success the task leaves FeedRepository, the detail is stored in FeedCache under
 * the task id, and upload-success and search-success broadcasts go out. On failure the task is
 * marked failed and a failure broadcast goes out. Every broadcast carries the task id under
 * "feed_id", which receivers match against the feed they show.
 */
package com.obbelix.search;

import android.content.Context;
import android.content.Intent;

import com.obbelix.common.config.UrlConfig;
import com.obbelix.common.data.FeedCache;
import com.obbelix.common.data.FeedRepository;
import com.obbelix.common.json.JSon;
import com.obbelix.common.model.FeedDetail;
import com.obbelix.common.model.UploadImageTask;
import com.obbelix.common.model.UploadTask;
import com.obbelix.common.util.ThreadUtil;
import com.obbelix.common.utils.DensityUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * 搜题图片上传：上传成功后服务端返回搜索结果（FeedDetail），通过广播通知详情页
 */
public class FeedUploader {

    public static void upload(final Context context, final UploadImageTask task) {
        if (task == null) {
            return;
        }
        // Set on the caller's thread before the worker is queued, so the task reads as uploading
        // immediately.
        task.setStatus(UploadTask.UPLOAD_STATUS_ING);
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The task id doubles as the feed id for the cache, the repository and every
                // broadcast.
                String fid = task.getTaskId();
                FeedDetail detail = null;
                try {
                    String json = postImage(UrlConfig.getApiUrl("search/upload"), task.getParams(),
                            task.getImagePath());
                    // A parse that yields null falls into the failure branch below, the same as a
                    // caught I/O error.
                    detail = JSon.getInstance().parse(json, FeedDetail.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A reply the server flags as unsuccessful is handled exactly like no reply.
                if (detail == null || !detail.isSuccess()) {
                    task.setStatus(UploadTask.UPLOAD_STATUS_FAILE);
                    send(context, "com.obbelix.common.broadcast.feed_upload_faile", fid);
                    return;
                }
                task.setStatus(UploadTask.UPLOAD_STATUS_SUCCESS);
                // Removed only on success, so a failed task stays in the repository.
                FeedRepository.getInstance().removeTask(fid);
                detail.setHasUpload(true);
                // With no image URL from the server, the local file path is kept so the detail
                // still has a picture to show.
                if (detail.getImg() == null) {
                    detail.setImg(task.getImagePath());
                }
                // Cached before broadcasting, so a receiver reading FeedCache on the
                // search-success broadcast finds the detail.
                FeedCache.getInstance().putFeed(fid, detail);
                send(context, "com.obbelix.common.broadcast.feed_upload_success", fid);
                send(context, "com.obbelix.common.broadcast.feed_search_success", fid);
            }
        });
    }

    private static void send(Context context, String action, String fid) {
        // Sent as a broadcast by action name, so every receiver registered for that action gets
        // it.
        Intent intent = new Intent(action);
        intent.putExtra("feed_id", fid);
        context.sendBroadcast(intent);
    }

    /**
     * multipart/form-data 上传：表单字段 + 图片文件（字段名 file），返回响应正文
     */
    public static String postImage(String url, Map<String, String> params, String filePath)
            throws IOException {
        // The boundary separates the parts and must not occur inside any of them; the timestamp
        // varies it per request.
        String boundary = "----obbelix" + System.currentTimeMillis();
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        DataOutputStream out = new DataOutputStream(conn.getOutputStream());
        InputStream in = null;
        try {
            if (params != null) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    // Each field is written as a boundary line, a disposition header, a blank
                    // line, the value and CRLF. String.valueOf turns a null value into "null".
                    out.writeBytes("--" + boundary + "\r\n");
                    out.writeBytes("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n");
                    // writeBytes writes only the low byte of each char, so boundary and header
                    // text written that way must stay ASCII; values alone go through UTF-8.
                    out.write(String.valueOf(entry.getValue()).getBytes("UTF-8"));
                    out.writeBytes("\r\n");
                }
            }
            if (filePath != null) {
                File file = new File(filePath);
                out.writeBytes("--" + boundary + "\r\n");
                out.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\""
                        + file.getName() + "\"\r\n");
                // The part is labelled image/jpeg whatever the file holds.
                out.writeBytes("Content-Type: image/jpeg\r\n\r\n");
                in = new FileInputStream(file);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                out.writeBytes("\r\n");
            }
            // The delimiter with two trailing dashes closes the multipart body, even when params
            // and file are both null.
            out.writeBytes("--" + boundary + "--\r\n");
            out.flush();
            // Any status other than 200 becomes an IOException, which upload treats as a failed
            // upload.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            // The whole response body is buffered in memory and decoded as UTF-8.
            InputStream body = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = body.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            body.close();
            return new String(bytes.toByteArray(), "UTF-8");
        } finally {
            // Runs on success and on error, closing the file and request streams and releasing the
            // connection.
            DensityUtils.closeQuietly(in);
            DensityUtils.closeQuietly(out);
            conn.disconnect();
        }
    }
}
