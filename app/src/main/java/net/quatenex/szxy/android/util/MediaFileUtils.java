/*
 * Maps media names to files under the StoragePaths directories and reads, writes or deletes them.
 * A name becomes a path by appending a fixed extension (.jpg for images, .amr for voices) or one
 * the caller gives for videos and documents. A "_small" suffix marks a second, smaller image
 * stored next to the full one. The methods that read, write, delete or test files first check
 * ContextUtils.hasSdCard and return null, an empty array, false or nothing when it is false. Their
 * I/O failures are logged and give the same neutral results.
 */
package net.quatenex.szxy.android.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.selmelia.andframe.bigapple.utils.ContextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import net.quatenex.szxy.android.model.StoragePaths;

import org.apache.commons.io.FileUtils;

public abstract class MediaFileUtils {

    /**
     * Falls back to the "_small" file when the full image is missing, without checking that the
     * small one exists.
     */
    public static Drawable getImageDrawable(String photo) {
        if (!ContextUtils.hasSdCard()) {
            return null;
        }
        Drawable d;
        String path = MediaFileUtils.imagePath(photo);
        File f = new File(path);
        if (!f.exists()) {
            path = MediaFileUtils.imagePath(photo + "_small");
        }
        // A fixed target box; both BitmapLoader calls below must use the same size so that they
        // share one cache key.
        int width = 900;
        int height = 900;

        // Queues a background decode. loadBitmap below still decodes on this thread when the
        // bitmap is not cached yet, so this method returns only once the image is loaded.
        BitmapLoader.preload(path, width, height);

        Bitmap bitmap = BitmapLoader.loadBitmap(path, width, height);
        // A null bitmap, from a missing or unreadable file, still gives a drawable, just one with
        // no bitmap.
        d = new BitmapDrawable(bitmap);

        return d;
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Compresses to JPEG at quality 100. The boolean that compress returns is not checked, so
        // a failed compress returns whatever bytes were written.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        return baos.toByteArray();
    }

    public static byte[] readImageBytes(String image) {
        if (!ContextUtils.hasSdCard()) {
            return new byte[] {};
        }
        String path = MediaFileUtils.imagePath(image);
        File f = new File(path);
        try {
            // Reads the whole file into memory; a missing file throws, which leads to the empty
            // array below.
            return FileUtils.readFileToByteArray(f);
        } catch (IOException e) {
            LogUtils.error("sxzy", e.getMessage());
        }

        // The same empty array stands for no SD card, a missing file or a read error.
        return new byte[] {};
    }

    public static boolean imageExists(String image) {
        if (!ContextUtils.hasSdCard()) {
            return false;
        }
        String path = MediaFileUtils.imagePath(image);
        File f = new File(path);

        // Equivalent to returning f.exists().
        return !f.exists() ? false : true;
    }

    public static boolean fileExists(String path) {
        if (!ContextUtils.hasSdCard()) {
            return false;
        }
        File f = new File(path);

        return !f.exists() ? false : true;
    }

    public static String imagePath(String image) {
        return StoragePaths.imagesPath + image + ".jpg";
    }

    public static void saveImage(String image, byte[] data) {
        if (!ContextUtils.hasSdCard()) {
            return;
        }
        String path = MediaFileUtils.imagePath(image);
        File f = new File(path);

        try {
            // Commons IO creates missing parent directories and replaces any existing file.
            FileUtils.writeByteArrayToFile(f, data);
        } catch (IOException e) {
            LogUtils.error("sxzy", e.getMessage());
        }
    }

    public static void saveSmallImage(String image, byte[] data) {
        if (!ContextUtils.hasSdCard()) {
            return;
        }
        // Same as saveImage but under the "_small" name that getImageDrawable falls back to.
        String path = MediaFileUtils.imagePath(image + "_small");
        File f = new File(path);

        try {
            FileUtils.writeByteArrayToFile(f, data);
        } catch (IOException e) {
            LogUtils.error("sxzy", e.getMessage());
        }
    }

    public static void deleteImage(String imagePath) {
        if (!ContextUtils.hasSdCard()) {
            return;
        }
        String path = MediaFileUtils.imagePath(imagePath);
        // Removes both the full image and its "_small" variant; File.delete just returns false
        // when a file is missing.
        String pathSmall = MediaFileUtils.imagePath(imagePath + "_small");

        LogUtils.debug("sxzy", "delete image file " + path);
        try {
            File f = new File(path);
            f.delete();
            File fs = new File(pathSmall);
            fs.delete();
        } catch (Exception e) {
            LogUtils.error("sxzy", e.getMessage());
        }
    }

    public static byte[] readVoiceBytes(String voice) {
        if (!ContextUtils.hasSdCard()) {
            LogUtils.debug("sxzy", voice + "发送音频数据失败:SdCard");
            return new byte[] {};
        }
        String path = MediaFileUtils.voicePath(voice);
        File f = new File(path);
        try {
            // The file is read once for the logged length and again for the return value.
            LogUtils.debug("sxzy", voice + "发送音频数据BYTE LENGTH:" + FileUtils.readFileToByteArray(f).length);
            return FileUtils.readFileToByteArray(f);
        } catch (IOException e) {
            LogUtils.error("sxzy", e.getMessage());
            LogUtils.debug("sxzy", voice + "发送音频数据失败:未知");
        }

        return new byte[] {};
    }

    public static void saveVoice(String voice, byte[] data) {
        if (!ContextUtils.hasSdCard()) {
            return;
        }
        String path = MediaFileUtils.voicePath(voice);
        File f = new File(path);

        try {
            LogUtils.debug("sxzy", voice + "收到音频数据BYTE LENGTH:" + data.length);
            FileUtils.writeByteArrayToFile(f, data);
        } catch (IOException e) {
            LogUtils.error("sxzy", e.getMessage());
        }
    }

    public static void deleteVoice(String voicePath) {
        if (!ContextUtils.hasSdCard()) {
            return;
        }
        String path = MediaFileUtils.voicePath(voicePath);

        LogUtils.debug("sxzy", "delete voice file " + path);
        try {
            File f = new File(path);
            f.delete();
        } catch (Exception e) {
            LogUtils.error("sxzy", e.getMessage());
        }
    }

    public static void deleteVideo(String video, String ext) {
        if (!ContextUtils.hasSdCard()) {
            return;
        }
        String path = MediaFileUtils.videoPath(video, ext);

        LogUtils.debug("sxzy", "delete video file " + path);
        try {
            File f = new File(path);
            f.delete();
        } catch (Exception e) {
            LogUtils.error("sxzy", e.getMessage());
        }
    }

    /**
     * Takes a complete path, unlike the other delete methods, which build the path from a name.
     */
    public static void deleteFile(String filePath) {
    	if (!ContextUtils.hasSdCard()) {
    		return;
    	}

    	LogUtils.debug("sxzy", "delete  file " + filePath);
    	try {
    		File f = new File(filePath);
    		f.delete();
    	} catch (Exception e) {
    		LogUtils.error("sxzy", e.getMessage());
    	}
    }

    public static void deleteDocumentFile(String docFile, String ext) {
        if (!ContextUtils.hasSdCard()) {
            return;
        }
        String path = MediaFileUtils.documentPath(docFile, ext);

        LogUtils.debug("sxzy", "delete  file " + path);
        try {
            File f = new File(path);
            f.delete();
        } catch (Exception e) {
            LogUtils.error("sxzy", e.getMessage());
        }
    }

    public static String voicePath(String voice) {
        return StoragePaths.voicesPath + voice + ".amr";
    }

    /**
     * Joins the name and ext with a dot, so ext is given without a leading dot: videoPath("clip",
     * "mp4") gives videosPath + "clip.mp4".
     */
    public static String videoPath(String video, String ext) {
        return StoragePaths.videosPath + video + "." + ext;
    }

    public static String documentPath(String document, String ext) {
        return StoragePaths.filesPath + document + "." + ext;
    }

    public static void copyFile(File srcFile, File destFile) throws IOException {
        // Delegates to the framework's copyFile. There is no SD card check here, and any
        // IOException reaches the caller.
        com.selmelia.andframe.bigapple.io.FileUtils.copyFile(srcFile, destFile, false);
    }

}
