/*
 * Stores each image upload task in a shared map keyed by its task id, then passes the task to
 * UploadService as the Intent extra "upload_bean". removeUpload deletes the entry under the same
 * id. Both methods return at once on a null task.
 */
package com.obbelix.live.upload;

import android.content.Context;
import android.content.Intent;

import com.obbelix.common.model.UploadImageTask;
import com.obbelix.live.ui.service.UploadService;

import java.util.HashMap;
import java.util.Map;

/**
 * 直播图片上传：任务交给 UploadService 执行，结果以本地广播返回
 */
public class UploadHelper {

    /**
     * Every access synchronizes on this map. A second task with the same id replaces the first, so
     * one removeUpload clears both.
     */
    private static final Map<String, UploadImageTask> pending = new HashMap<String, UploadImageTask>();

    public static void upload(Context context, UploadImageTask task) {
        if (task == null) {
            return;
        }
        synchronized (pending) {
            pending.put(task.getTaskId(), task);
        }
        Intent intent = new Intent(context, UploadService.class);
        intent.putExtra("upload_bean", task);
        context.startService(intent);
    }

    /**
     * 从待处理列表移除（已完成的任务）
     */
    public static void removeUpload(Context context, UploadImageTask task) {
        if (task == null) {
            return;
        }
        synchronized (pending) {
            pending.remove(task.getTaskId());
        }
    }

}
