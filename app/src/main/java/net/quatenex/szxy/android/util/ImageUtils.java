/*
 * Static helpers that decode, display, download and write bitmaps. Display goes through the shared
 * ImageLoader singleton, which must already be initialized elsewhere. The resizing entry points
 * (dropImageQuality, changeSize, changeOppositeSize) decode a source and hand it to
 * saveScaledJpeg, which shrinks it to fit a box and writes it through the private save;
 * saveBitmapAsPng calls save directly. Failures come back as false or 0 instead of exceptions,
 * with IO errors logged through LogUtils.
 */
package net.quatenex.szxy.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.quatenex.szxy.android.enums.ImageEnums;

/**
 * 图片工具（读取资源、保存、下载、显示）
 */
public abstract class ImageUtils {

    public static Bitmap decodeRawResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * The activity and imageType arguments are not used; the image loads with the loader's default
     * options.
     */
    public static void displayImage(Activity activity, ImageView imageView, String url, ImageEnums imageType) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    public static void displayWithPlaceholder(Activity activity, ImageView imageView, String url, int placeholderRes) {
        // The same placeholder is shown while loading, for an empty URI and on failure, and
        // results are cached both in memory and on disk.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(placeholderRes)
                .showImageForEmptyUri(placeholderRes).showImageOnFail(placeholderRes).cacheInMemory(true)
                .cacheOnDisc(true).build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * 下载图片到本地文件
     */
    public static boolean download(String url, String localPath) {
        HttpURLConnection conn = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Both limits are 10 seconds; a stalled server surfaces as an IOException, so the
            // method returns false.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            in = conn.getInputStream();
            File file = new File(localPath);
            // A bare file name has no parent and needs no directory; if mkdirs fails, the
            // FileOutputStream constructor throws and the method returns false.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8 * 1024];
            int len;
            // Copies in 8 KB chunks until read reports end of stream with -1.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The finally block still closes both streams and disconnects before this true reaches
            // the caller.
            return true;
        } catch (IOException e) {
            LogUtils.error("sxzy", "下载图片失败" + e.getMessage());
            return false;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 图片的EXIF旋转角度（0/90/180/270）
     */
    public static int readExifRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing orientation tag reads as normal; mirrored or transposed orientations fall
            // to the default branch and give 0, as does an unreadable file.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static boolean saveBitmapAsPng(Bitmap bitmap, String path) {
        return save(bitmap, path, Bitmap.CompressFormat.PNG, 100);
    }

    /**
     * 按比例缩小（不放大）后保存为JPEG
     */
    public static boolean saveScaledJpeg(Bitmap bitmap, String path, int maxWidth, int maxHeight) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap target = bitmap;
        // Only images larger than the box in some dimension are scaled, and the smaller ratio
        // keeps the aspect; for example 4000x3000 in a 1280x1280 box gives scale min(0.32, 0.4267)
        // = 0.32, producing 1280x960. Smaller images are written unchanged.
        if (w > maxWidth || h > maxHeight) {
            float scale = Math.min((float) maxWidth / w, (float) maxHeight / h);
            // Math.max(1, ...) keeps each side at least one pixel when an extreme aspect ratio
            // would truncate it to 0.
            target = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (w * scale)), Math.max(1, (int) (h * scale)), true);
        }
        return save(target, path, Bitmap.CompressFormat.JPEG, 90);
    }

    /**
     * 压缩图片：读取srcPath，按比例缩小后以JPEG保存到savePath
     */
    public static boolean dropImageQuality(Context context, String srcPath, String savePath) {
        // Uses a fixed 1280x1280 box; the context argument is not used.
        return saveScaledJpeg(BitmapFactory.decodeFile(srcPath), savePath, 1280, 1280);
    }

    /**
     * 改变尺寸：读取srcPath，按比例缩小到maxWidth x maxHeight以内后以JPEG保存到savePath
     */
    public static boolean changeSize(String srcPath, String savePath, int maxWidth, int maxHeight) {
        return saveScaledJpeg(BitmapFactory.decodeFile(srcPath), savePath, maxWidth, maxHeight);
    }

    /**
     * 改变尺寸：从输入流读取图片，按比例缩小到maxWidth x maxHeight以内后以JPEG保存到savePath
     */
    public static boolean changeOppositeSize(InputStream in, String savePath, int maxWidth, int maxHeight) {
        // The stream is not closed here; the caller keeps ownership of it.
        return saveScaledJpeg(BitmapFactory.decodeStream(in), savePath, maxWidth, maxHeight);
    }

    public static boolean saveToGallery(Context context, Bitmap bitmap) {
        // Inserts with an empty title and description; insertImage gives null when the insert
        // fails, which becomes false.
        String uri = android.provider.MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "", "");
        return uri != null;
    }

    /**
     * A null bitmap returns false before any directory or file is created; otherwise the result is
     * whatever compress reports.
     */
    private static boolean save(Bitmap bitmap, String path, Bitmap.CompressFormat format, int quality) {
        if (bitmap == null) {
            return false;
        }
        OutputStream out = null;
        try {
            File file = new File(path);
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            out = new FileOutputStream(file);
            return bitmap.compress(format, quality, out);
        } catch (IOException e) {
            LogUtils.error("sxzy", "保存图片失败" + e.getMessage());
            return false;
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Close errors are swallowed so they cannot replace the result already chosen in the try
     * block.
     */
    private static void closeQuietly(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
