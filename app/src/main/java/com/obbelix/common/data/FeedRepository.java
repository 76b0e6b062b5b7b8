/*
 * Lazily created singleton holding UploadImageTask objects keyed by their own task id, with every
 * method synchronized. putTask skips a task that is null or has no id, and a later task with the
 * same id replaces the earlier one. getTask returns null for a null fid.
 */
package com.obbelix.common.data;

import com.obbelix.common.model.UploadImageTask;

import java.util.HashMap;
import java.util.Map;

/**
 * 待上传的搜题图片任务（按任务id，即fid）
 */
public class FeedRepository {

    private static FeedRepository instance;

    private final Map<String, UploadImageTask> tasks = new HashMap<String, UploadImageTask>();

    public static synchronized FeedRepository getInstance() {
        if (instance == null) {
            instance = new FeedRepository();
        }
        return instance;
    }

    public synchronized UploadImageTask getTask(String fid) {
        return fid == null ? null : tasks.get(fid);
    }

    public synchronized void putTask(UploadImageTask task) {
        if (task != null && task.getTaskId() != null) {
            tasks.put(task.getTaskId(), task);
        }
    }

    public synchronized void removeTask(String fid) {
        // Removing an unknown fid does nothing.
        tasks.remove(fid);
    }
}
