/*
 * Opens the camera for photo search after registering a result callback with CameraHelper. When
 * the camera returns an UploadImageTask, the callback creates a not-yet-uploaded FeedDetail keyed
 * by the task id. It stores that detail in FeedCache and the task in FeedRepository, then opens
 * FeedSearchActivity on that id. The callback is set before the camera starts, so it is in place
 * when the result returns.
 */
package com.obbelix.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.obbelix.camera.CameraActivity;
import com.obbelix.camera.CameraHelper;
import com.obbelix.common.data.FeedCache;
import com.obbelix.common.data.FeedRepository;
import com.obbelix.common.model.FeedDetail;
import com.obbelix.common.model.UploadImageTask;
import com.obbelix.search.activity.FeedSearchActivity;

/**
 * 拍照搜题入口：先拍照，照片作为待上传的Feed打开详情页
 */
public class SearchLauncher {

    public static void launch(Context context) {
        CameraHelper.setCallback(0, new CameraHelper.Callback() {
            @Override
            public void onResult(Activity activity, Intent data) {
                // A null Intent or a missing "upload_bean" extra means no photo, and nothing is
                // opened.
                UploadImageTask task = data == null ? null
                        : (UploadImageTask) data.getSerializableExtra("upload_bean");
                if (task == null) {
                    return;
                }
                FeedDetail detail = new FeedDetail();
                detail.setFid(task.getTaskId());
                detail.setImg(task.getImagePath());
                // false marks the feed as still pending upload; FeedUploader sets it to true once
                // the server accepts the image.
                detail.setHasUpload(false);
                FeedCache.getInstance().putFeed(task.getTaskId(), detail);
                FeedRepository.getInstance().putTask(task);

                // Started from the activity passed to the callback, so no new-task flag is needed
                // here.
                Intent intent = new Intent(activity, FeedSearchActivity.class);
                intent.putExtra("feed_id", task.getTaskId());
                activity.startActivity(intent);
            }
        });
        CameraHelper.putExtra("camera_type", Integer.valueOf(0));
        Intent intent = new Intent(context, CameraActivity.class);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK,
        // otherwise startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
