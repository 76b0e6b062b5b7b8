/*
 * Launches the system camera to write a photo into a cache file. After a successful capture it
 * builds an UploadImageTask and passes it in an Intent to CameraHelper.dispatch. The photo path is
 * saved across recreation so the result can still find the file, and the activity finishes after
 * any result.
 */
package com.obbelix.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.obbelix.common.AppContextHolder;
import com.obbelix.common.model.UploadImageTask;
import com.obbelix.common.utils.DensityUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 拍题页：调用系统相机拍照，生成上传任务交给 CameraHelper 的回调
 */
public class CameraActivity extends Activity {

    private static final int REQUEST_CAPTURE = 1;

    private File photoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance only recovers the saved path and starts no second capture;
        // onActivityResult then uses that path.
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("photo_path");
            if (path != null) {
                photoFile = new File(path);
            }
            return;
        }
        // The external cache is used unless getExternalCacheDir returns null, in which case the
        // internal cache is used. The millisecond timestamp gives each launch its own file name.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        photoFile = new File(dir, "obbelix_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        // If no app handles the capture intent, a toast is shown and the activity finishes without
        // capturing.
        if (intent.resolveActivity(getPackageManager()) == null) {
            DensityUtils.showToast(this, "无法打开相机");
            finish();
            return;
        }
        startActivityForResult(intent, REQUEST_CAPTURE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photo_path", photoFile.getAbsolutePath());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled capture, another request code or a missing file skips the upload, but finish
        // still runs.
        if (requestCode == REQUEST_CAPTURE && resultCode == RESULT_OK && photoFile != null
                && photoFile.exists()) {
            Map<String, String> params = new HashMap<String, String>();
            String uid = AppContextHolder.getUserId();
            // A null user id is left out of params, while the task still receives it as its first
            // argument.
            if (uid != null) {
                params.put(UploadImageTask.UID, uid);
            }
            params.put(UploadImageTask.PHOTO_TYPE, String.valueOf(CameraHelper.getRequestType()));
            Object orderId = CameraHelper.getExtra("live_order_id");
            if (orderId != null) {
                params.put(UploadImageTask.LIVE_ORDER_ID, String.valueOf(orderId));
            }
            // A random UUID with its hyphens removed gives a 32-character hex task id.
            String taskId = UUID.randomUUID().toString().replace("-", "");
            UploadImageTask task = new UploadImageTask(uid, taskId, photoFile.getAbsolutePath(),
                    null, null, params);
            Intent result = new Intent();
            result.putExtra("upload_bean", task);
            CameraHelper.dispatch(this, result);
        }
        finish();
    }
}
