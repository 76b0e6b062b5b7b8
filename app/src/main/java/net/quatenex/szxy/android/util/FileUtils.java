/*
 * Reads, writes, checks and deletes the app's cached image, voice, video and generic files on
 * external storage. Each kind is located by building a path from an id under its own Constants
 * folder (images as ".jpg", voice as ".amr", video and files with a caller-given extension).
 * Almost every public method first checks ContextUtils.hasSdCard() and then quietly returns null,
 * false or an empty array, or does nothing, when there is no card. Every save and delete method
 * also runs the built path through isInBaseFolder, so an id that resolves outside its folder is
 * silently ignored. I/O errors are logged and never rethrown.
 */
package net.quatenex.szxy.android.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.selmelia.andframe.bigapple.utils.ContextUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import net.quatenex.szxy.android.common.Constants;

public abstract class FileUtils {

    public static Drawable getDrawableByImageUrl(String imageUrl) {
        if (!ContextUtils.hasSdCard()) {
            return null;
        } else {
            // The URL is used as a local file path; Drawable.createFromPath returns null when the
            // file cannot be decoded.
            return Drawable.createFromPath(imageUrl);
        }
    }

    public static Drawable getDrawable(String id) {
        if (!ContextUtils.hasSdCard()) {
            return null;
        } else {
            // Prefer the full image and fall back to the "_small" resampled copy that
            // saveDrawableSmall writes, e.g. id "42" tries IMAGE_PATH + "42.jpg" and then
            // "42_small.jpg".
            String imagePath = getDrawableFileName(id);
            File imageFile = new File(imagePath);
            // 如果没有原图，则使用重采样图
            if (!imageFile.exists()) {
                imagePath = getDrawableFileName(id + "_small");
            }
            // Both calls get the same path and 900 by 900 bounds, with preload called before
            // loadBitmap.
            BitmapLoader.preload(imagePath, 900, 900);
            Bitmap bitmapSrc = BitmapLoader.loadBitmap(imagePath, 900, 900);
            return new BitmapDrawable(bitmapSrc);
        }
    }

    public static byte[] getBitmapBytes(Bitmap bmp) {
        // The bitmap is encoded in memory as JPEG at quality 100, so the bytes are JPEG data even
        // if the source was decoded from another format.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 将位图信息压缩到baos
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return baos.toByteArray();
    }

    public static byte[] getDrawableBytes(String id) {
        if (!ContextUtils.hasSdCard()) {
            return new byte[0];
        } else {
            // Only the full image is read here, with no fallback to the "_small" copy that
            // getDrawable uses, so an id with only a small copy yields an empty array.
            String imagePath = getDrawableFileName(id);
            File imageFile = new File(imagePath);
            try {
                return org.apache.commons.io.FileUtils.readFileToByteArray(imageFile);
            } catch (IOException e) {
                LogUtils.error(e);
            }
        }
        // An empty array, not null, signals both "no card" and "read failed", so callers cannot
        // tell these apart from an empty file.
        return new byte[0];
    }

    public static boolean isDrawableExists(String id) {
        if (!ContextUtils.hasSdCard()) {
            return false;
        } else {
            String imagePath = getDrawableFileName(id);
            File imageFile = new File(imagePath);
            // Checks only the full image; a "_small" copy alone still gives false.
            return imageFile.exists();
        }
    }

    public static boolean isFileExists(String filePath) {
        if (!ContextUtils.hasSdCard()) {
            return false;
        } else {
            File file = new File(filePath);
            return file.exists();
        }
    }

    public static String getDrawableFileName(String id) {
        // The folder constant is joined by plain concatenation, so any separator between it and
        // the id must come from the constant itself.
        return Constants.IMAGE_PATH + id + ".jpg";
    }

    public static void saveDrawable(String id, byte[] data) {
        if (ContextUtils.hasSdCard()) {
            String imagePath = getDrawableFileName(id);
            // Refuses ids such as "../x" whose canonical path leaves IMAGE_PATH; commons-io
            // creates missing parent folders for allowed paths.
            if (!isInBaseFolder(Constants.IMAGE_PATH, imagePath)) {
                return;
            }
            try {
                org.apache.commons.io.FileUtils.writeByteArrayToFile(new File(imagePath), data);
            } catch (IOException e) {
                LogUtils.error(e);
            }
        }
    }

    /**
     * 保存重采样图，文件名后缀 _small
     */
    public static void saveDrawableSmall(String id, byte[] data) {
        if (ContextUtils.hasSdCard()) {
            String imagePath = getDrawableFileName(id + "_small");
            if (!isInBaseFolder(Constants.IMAGE_PATH, imagePath)) {
                return;
            }
            try {
                org.apache.commons.io.FileUtils.writeByteArrayToFile(new File(imagePath), data);
            } catch (IOException e) {
                LogUtils.error(e);
            }
        }
    }

    public static void deleteDrawable(String id) {
        if (ContextUtils.hasSdCard()) {
            String imagePath = getDrawableFileName(id);
            // 同时删除重采样图
            String imagePathSmall = getDrawableFileName(id + "_small");
            // Both paths must pass the folder check, otherwise neither file is deleted.
            if (!isInBaseFolder(Constants.IMAGE_PATH, imagePath)
                    || !isInBaseFolder(Constants.IMAGE_PATH, imagePathSmall)) {
                return;
            }
            LogUtils.debug("delete image file " + imagePath);
            try {
                // File.delete reports failure by returning false, not by throwing, so a missing
                // file is ignored here; the catch only sees runtime errors.
                new File(imagePath).delete();
                new File(imagePathSmall).delete();
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }
    }

    public static byte[] getFileBytes(String filePath) {
        if (!ContextUtils.hasSdCard()) {
            // Despite the message, this reads any file at the given path; like the other readers
            // it returns an empty array on failure.
            LogUtils.debug(filePath + "发送视频数据失败:SdCard");
            return new byte[0];
        } else {
            File voiceFile = new File(filePath);
            try {
                LogUtils.debug(filePath + "发送视频数据BYTE LENGTH:"
                        + org.apache.commons.io.FileUtils.readFileToByteArray(voiceFile).length);
                // The returned bytes come from this second read of the file, not from the read
                // used for the logged length.
                return org.apache.commons.io.FileUtils.readFileToByteArray(voiceFile);
            } catch (IOException e) {
                LogUtils.error(e);
            }
            LogUtils.debug(filePath + "发送视频数据失败:未知");
        }
        return new byte[0];
    }

    public static byte[] getVoiceBytes(String id) {
        if (!ContextUtils.hasSdCard()) {
            LogUtils.debug(id + "发送音频数据失败:SdCard");
            return new byte[0];
        } else {
            // The id becomes VOICE_PATH + id + ".amr" via getVoiceFilePath.
            String voiceFilePa = getVoiceFilePath(id);
            File voiceFile = new File(voiceFilePa);
            try {
                LogUtils.debug(id + "发送音频数据BYTE LENGTH:"
                        + org.apache.commons.io.FileUtils.readFileToByteArray(voiceFile).length);
                return org.apache.commons.io.FileUtils.readFileToByteArray(voiceFile);
            } catch (IOException e) {
                LogUtils.error(e);
            }
            LogUtils.debug(id + "发送音频数据失败:未知");
        }
        return new byte[0];
    }

    public static void saveVoice(String id, byte[] data) {
        if (ContextUtils.hasSdCard()) {
            String voiceFilePath = getVoiceFilePath(id);
            if (!isInBaseFolder(Constants.VOICE_PATH, voiceFilePath)) {
                return;
            }
            try {
                // 输出字节数据
                LogUtils.debug(id + "收到音频数据BYTE LENGTH:" + data.length);
                org.apache.commons.io.FileUtils.writeByteArrayToFile(new File(voiceFilePath), data);
            } catch (IOException e) {
                LogUtils.error(e);
            }
        }
    }

    public static void saveVoiceForAMR(String id, byte[] data) {
        if (ContextUtils.hasSdCard()) {
            // Writes to the same ".amr" path as saveVoice with the same steps, so either method
            // overwrites what the other saved.
            String voiceFilePath = getVoiceFilePath(id);
            if (!isInBaseFolder(Constants.VOICE_PATH, voiceFilePath)) {
                return;
            }
            try {
                // 输出字节数据
                LogUtils.debug(id + "收到音频数据BYTE LENGTH:" + data.length);
                org.apache.commons.io.FileUtils.writeByteArrayToFile(new File(voiceFilePath), data);
            } catch (IOException e) {
                LogUtils.error(e);
            }
        }

    }

    public static void saveVideo(String id, byte[] data, String videoType) {
        if (ContextUtils.hasSdCard()) {
            // videoType is the extension without a dot, e.g. id "7" and "mp4" give VIDEO_PATH +
            // "7.mp4"; the same pair must be passed to deleteVideo.
            String videoFilePath = getVideoFilePath(id, videoType);
            if (!isInBaseFolder(Constants.VIDEO_PATH, videoFilePath)) {
                return;
            }
            try {
                // 输出字节数据
                LogUtils.debug(id + "收到音频数据BYTE LENGTH:" + data.length);
                org.apache.commons.io.FileUtils.writeByteArrayToFile(new File(videoFilePath), data);
            } catch (IOException e) {
                LogUtils.error(e);
            }
        }
    }

    /**
     * 保存文件
     */
    public static void saveFile(String id, byte[] data, String fileType) {
        if (ContextUtils.hasSdCard()) {
            // The path is built the same way as for video but under FILE_PATH, so the same
            // fileType must be given to deleteFile.
            String filePath = getFilePath(id, fileType);
            if (!isInBaseFolder(Constants.FILE_PATH, filePath)) {
                return;
            }
            try {
                // 输出字节数据
                LogUtils.debug(id + "收到文件数据BYTE LENGTH:" + data.length);
                org.apache.commons.io.FileUtils.writeByteArrayToFile(new File(filePath), data);
            } catch (IOException e) {
                LogUtils.error(e);
            }
        }
    }

    public static void deleteVoice(String id) {
        if (ContextUtils.hasSdCard()) {
            String voiceFilePath = getVoiceFilePath(id);
            if (!isInBaseFolder(Constants.VOICE_PATH, voiceFilePath)) {
                return;
            }
            LogUtils.debug("delete voice file " + voiceFilePath);
            try {
                // Only the voice file is removed; there is no companion file as there is for
                // images.
                new File(voiceFilePath).delete();
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }
    }

    // 删除视频
    public static void deleteVideo(String id, String videoType) {
        if (ContextUtils.hasSdCard()) {
            String videoFilePath = getVideoFilePath(id, videoType);
            if (!isInBaseFolder(Constants.VIDEO_PATH, videoFilePath)) {
                return;
            }
            LogUtils.debug("delete video file " + videoFilePath);
            try {
                new File(videoFilePath).delete();
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }
    }

    /**
     * 删除文件
     */
    public static void deleteFile(String id, String fileType) {
        if (ContextUtils.hasSdCard()) {
            String filePath = getFilePath(id, fileType);
            if (!isInBaseFolder(Constants.FILE_PATH, filePath)) {
                return;
            }
            LogUtils.debug("delete  file " + filePath);
            try {
                new File(filePath).delete();
            } catch (Exception e) {
                LogUtils.error(e);
            }
        }
    }

    public static String getVoiceFileName(String id) {
        // Returns only the bare name, e.g. "5.amr", without the VOICE_PATH prefix that
        // getVoiceFilePath adds.
        return id + ".amr";
    }

    public static String getVoiceFilePath(String id) {
        return Constants.VOICE_PATH + id + ".amr";
    }

    public static String getVideoFilePath(String id, String videoType) {
        return Constants.VIDEO_PATH + id + "." + videoType;
    }

    /**
     * 获取文件路径
     */
    public static String getFilePath(String id, String fileType) {
        return Constants.FILE_PATH + id + "." + fileType;
    }

    /**
     * Guards the save and delete methods by comparing canonical paths, which resolve ".." and
     * symbolic links, e.g. "/sdcard/app/img/../x.jpg" becomes "/sdcard/app/x.jpg" and fails a base
     * of "/sdcard/app/img/".
     */
    private static boolean isInBaseFolder(String basePath, String filePath) {
        try {
            String base = new File(basePath).getCanonicalPath();
            // getCanonicalPath drops a trailing separator, so it is restored when basePath was
            // written with one. Then a base of "/sdcard/img/" does not match a sibling such as
            // "/sdcard/img2/a.jpg".
            if (basePath.length() == 0 || basePath.endsWith("/") || basePath.endsWith(File.separator)) {
                base = base.endsWith(File.separator) ? base : base + File.separator;
            }
            return new File(filePath).getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            LogUtils.error(e);
            // When a path cannot be resolved, the file is treated as outside the folder, so the
            // caller skips the operation.
            return false;
        }
    }

    public static void copyFile(File sourceFile, File targetFile) throws IOException {
        // Unlike the other methods, this does not check for a card and lets IOException reach the
        // caller.
        com.selmelia.andframe.bigapple.io.FileUtils.copyFile(sourceFile, targetFile, false);
    }

    public static boolean isDrawableExistsByImageUrl(String imageUrl) {
        // An empty URL gives false without touching the file system; the path is not checked
        // against any base folder.
        if (!ContextUtils.hasSdCard() || Validators.isEmpty(imageUrl)) {
            return false;
        } else {
            File imageFile = new File(imageUrl);
            return imageFile.exists();
        }
    }
}
