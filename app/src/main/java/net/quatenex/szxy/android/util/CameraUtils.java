/*
 * Starts system activities for taking a photo, picking one from the gallery or file chooser, and
 * cropping an image to a square. Each helper fires an intent with startActivityForResult, so the
 * result arrives later in the caller's onActivityResult under the given request code. takePhoto
 * and cropPhoto create their target folders first and direct output to a file Uri. takePhoto hands
 * that Uri back so the caller can find the photo afterwards.
 */
package net.quatenex.szxy.android.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import net.quatenex.szxy.android.model.StoragePaths;

/**
 * 拍照、相册、裁剪
 */
public abstract class CameraUtils {

    /**
     * 打开相机拍照，照片存到临时图片目录；返回保存照片的Uri
     */
    public static Result<Uri> takePhoto(Activity activity, int requestCode) {
        // The temp folder is created on demand so the camera app has a place to write the picture.
        File dir = new File(StoragePaths.tempImagesPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file name is the current time in milliseconds. Two calls within the same millisecond
        // would share a name.
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            LogUtils.error("sxzy", "打开相机失败" + e.getMessage());
            // The Uri is returned even on failure, with success set to false. Callers must check
            // the flag before using the file.
            return new Result<Uri>(false, "打开相机失败", uri);
        }
        return new Result<Uri>(true, null, uri);
    }

    /**
     * Unlike takePhoto, neither openAlbum nor pickPhoto catches a missing handler, so
     * ActivityNotFoundException reaches the caller.
     */
    public static void openAlbum(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void pickPhoto(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 裁剪为正方形，结果写入 outputPath
     */
    public static void cropPhoto(Activity activity, Uri uri, int requestCode, String outputPath) {
        File out = new File(outputPath);
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 320);
        intent.putExtra("outputY", 320);
        // return-data is false, so the cropped image is not sent back in the result Intent. It
        // goes only to the EXTRA_OUTPUT file set on the next line.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        activity.startActivityForResult(intent, requestCode);
    }
}
