/*
 * Decodes image files at reduced size, turns them upright from their EXIF orientation and writes
 * them out as JPEG. Both compressImage overloads go through decodeAndSaveBitmap, which chains
 * BitmapDecoder, getImageRotation, rotateBitmap and ensureParentDir before writing to the caller's
 * path. saveCompressedImage runs the same chain but writes to a new UUID-named file under the
 * profile images path and returns that path. Also builds per-user profile image paths, saves a
 * ready bitmap, and draws a partly filled volume bitmap.
 */
package net.quatenex.szxy.android.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.selmelia.andframe.bigapple.bitmap.core.BitmapDecoder;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.common.Constants;
import net.quatenex.szxy.android.model.StoragePaths;

/**
 * 图片相关的工具方法类
 */
public abstract class ImageUtils2 {

    private static Paint paint = new Paint();

    static {
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Align.CENTER);
        paint.setTextSize(18);
    }

    /**
     * Creates missing parent directories so the FileOutputStream opened next can create the file;
     * the mkdirs result is ignored, and a failure shows up as an exception when the stream opens.
     */
    private static void ensureParentDir(File f) {
        File parentF = f.getParentFile();
        if (!parentF.exists() || !parentF.isDirectory()) {
            parentF.mkdirs();
        }
    }

    /**
     * For userNo "u1" this gives profileImagesPath + "u1_small.jpg", beside the "u1.jpg" built by
     * getImagePath.
     */
    public static String getSmallImagePath(String userNo) {
        return StoragePaths.profileImagesPath + userNo + "_small.jpg";
    }

    public static String getImagePath(String userNo) {
        return StoragePaths.profileImagesPath + userNo + ".jpg";
    }

    /**
     * Bounds the decode to 1500 by 1500. Catching Throwable also covers OutOfMemoryError, and any
     * failure is logged and returned as null.
     */
    public static Bitmap compressImage(Context context, String srcFilePath, String desFilePath) {
        try {
            return decodeAndSaveBitmap(context, srcFilePath, desFilePath, 1500, 1500);
        } catch (Throwable e) {
            LogUtils.error("sxzy", e.getMessage());
        }
        return null;
    }

    public static Bitmap compressImage(Context context, String srcFilePath, String desFilePath, int dstWidth, int dstHeight) {
        try {
            return decodeAndSaveBitmap(context, srcFilePath, desFilePath, dstWidth, dstHeight);
        } catch (Throwable e) {
            LogUtils.error("sxzy", e.getMessage());
        }
        return null;
    }

    /**
     * 压缩并保存图片
     */
    private static Bitmap decodeAndSaveBitmap(Context context, String srcFilePath, String desFilePath, int dstWidth, int dstHeight) {
        Bitmap bitmap = null;
        OutputStream os = null;

        try {
            // Samples the file down to about dstWidth by dstHeight and decodes it as RGB_565, two
            // bytes per pixel with no alpha, to keep memory low.
            Bitmap decoded = BitmapDecoder.decodeSampledBitmapFromFile(srcFilePath, dstWidth, dstHeight, Config.RGB_565);
            // A null result is only logged. rotateBitmap then throws NullPointerException on
            // getWidth, and the catch below logs it, so the method returns null.
            if (decoded == null) {
                LogUtils.error("sxzy", "decodeSampledBitmapFromFile时图片返回null，估计是内存溢出，重启");
            }

            int rotation = getImageRotation(context, Uri.parse(srcFilePath));
            LogUtils.debug("sxzy", "------三星图片角度：" + rotation);
            bitmap = rotateBitmap(decoded, rotation, context);

            File desFile = new File(desFilePath);
            ensureParentDir(desFile);
            os = new BufferedOutputStream(new FileOutputStream(desFile));

            // The rotated bitmap is returned whatever compress reports.
            bitmap.compress(Bitmap.CompressFormat.JPEG, Constants.COMPRESS_BITMAP_OPTION, os);

            return bitmap;
        } catch (Exception e) {
            LogUtils.error("sxzy", e.getMessage());
        } finally {
            // Flushes and closes the stream on every path. Errors while closing are swallowed, so
            // a partly written file goes unreported.
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (IOException e) {
                }
            }
        }

        // Reached only after an exception. It returns null if the failure came before rotation, or
        // the rotated bitmap if it came later, such as when the output file cannot be opened.
        return bitmap;
    }

    /**
     * 压缩图片
     * 
     * @return 返回压缩并保存后的路径
     */
    public static String saveCompressedImage(Context context, String srcFilePath, int dstWidth, int dstHeight) {
        // A fresh UUID name means each call writes a new file and never overwrites an earlier
        // result.
        String desFilePath = StoragePaths.profileImagesPath + UUIDUtils.createId() + ".jpg";

        Bitmap bitmap = null;
        OutputStream os = null;
        boolean saved = false;

        try {
            bitmap = BitmapDecoder.decodeSampledBitmapFromFile(srcFilePath, dstWidth, dstHeight, Config.RGB_565);
            if (bitmap == null) {
                LogUtils.error("sxzy", "decodeSampledBitmapFromFile时图片返回null，估计是内存溢出，重启");
            }

            int rotation = getImageRotation(context, Uri.parse(srcFilePath));
            LogUtils.debug("sxzy", "------三星图片角度：" + rotation);
            bitmap = rotateBitmap(bitmap, rotation, context);

            File desFile = new File(desFilePath);
            ensureParentDir(desFile);
            os = new BufferedOutputStream(new FileOutputStream(desFile));
            // Writes at quality 100 rather than Constants.COMPRESS_BITMAP_OPTION, and keeps
            // compress's result to decide whether the path is returned.
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);

        } catch (Exception e) {
            LogUtils.error("sxzy", e.getMessage());
        } finally {
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (IOException e) {
                    // A failed flush or close counts as not saved, so no path is returned for a
                    // file that may be incomplete.
                    saved = false;
                }
            }
        }

        // null is returned when decoding or writing failed, so a returned path means the file was
        // written.
        return saved ? desFilePath : null;
    }

    /**
     * 获取图片旋转角度，处理三星手机的拍照问题
     */
    public static int getImageRotation(Context context, Uri r) {
        // Stays empty unless a file path is found, and an empty path means no rotation.
        String imageFilePath = "";
        if(r.toString().indexOf("content://") != -1) {
            try {
                String[] proj = { MediaStore.Images.Media.DATA };
                // Needs an Activity. Any other Context throws ClassCastException, which is caught
                // and logged, so the path stays empty and 0 is returned.
                Cursor actualimagecursor = ((Activity)context).managedQuery(r, proj, null, null, null);
                int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                actualimagecursor.moveToFirst();
                imageFilePath = actualimagecursor.getString(actual_image_column_index);
                // Below Ice Cream Sandwich the cursor is closed here; on later versions it is left
                // to the Activity that manages it.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                {
                    actualimagecursor.close();
                }
            }catch (Exception e) {
                LogUtils.error("sxzy", e.getMessage());
            }

        }else{
            imageFilePath = r.getPath();
        }
        if (Validators.isEmpty(imageFilePath)) {
            return 0;
        }
        LogUtils.debug("sxzy", "ImageUtils:" + imageFilePath);
        try {
            int rotation = 0;
            ExifInterface exifInterface = new ExifInterface(imageFilePath);
            // Maps EXIF orientation to clockwise degrees, for example ORIENTATION_ROTATE_90 to 90.
            // Undefined, normal, flipped and transposed values all fall through to 0.
            int exif = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            switch (exif) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotation = 270;
                    break;
                default:
                    break;
            }
            return rotation;
        }catch (IOException e) {
            LogUtils.error("sxzy", e.getMessage());
        }
        return 0;
    }

    /**
     * 旋转图片，处理三星拍照旋转的问题
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int rotation, Context context) {
        // 创建新的图片
        Bitmap resizedBitmap = null;
        Matrix matrix = new Matrix();
        matrix.reset();
        // postRotate takes degrees clockwise, so 0 leaves the image as it is.
        matrix.postRotate(rotation);
        try {
            LogUtils.debug("sxzy",  "创建图片:" + "w" + bitmap.getWidth() + "h" + bitmap.getHeight());
            // Filtering smooths the rotated pixels. A 1500 by 1000 bitmap rotated by 90 comes out
            // 1000 by 1500.
            resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }catch (OutOfMemoryError e) {
            LogUtils.error("sxzy", "旋转图片时内存溢出，重启");
            NetworkUtils.restartApp(context);
        }
        if (resizedBitmap == null) {
            resizedBitmap = bitmap;
        }
        if (bitmap.isRecycled()) {
            bitmap.recycle();
        }
        return resizedBitmap;
    }

    /**
     * The file is opened, and so created or truncated, before the null check. A null bitmap
     * therefore leaves an empty file and only shows a toast.
     */
    public static void saveBitmap(Context context, Bitmap bitmap, String desFilePath) {
        OutputStream os = null;

        try {
            File desFile = new File(desFilePath);
            ensureParentDir(desFile);
            os = new BufferedOutputStream(new FileOutputStream(desFile));
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            } else {
                ToastHelper.showShortToast(context, "图片资源不存在");
            }
        } catch (IOException e) {
            LogUtils.error("sxzy", e.getMessage());
        } finally {
            if (os != null) {
                try {
                    os.flush();
                    os.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 创建表示音量大小的图片
     */
    public static Bitmap createVolumeBitmap(Context context, float ratio) {
        LogUtils.debug("sxzy", "ImageUtils" + ratio);
        // Takes ratio as the filled share of the height, counted up from the bottom.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.voice_record_volume);
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        // The band runs from (1 - ratio) of the height down to the bottom. With height 100 and
        // ratio 0.3 it spans rows 70 to 100.
        final Rect rect = new Rect(0, (int) (bitmap.getHeight() * (1f - ratio)), bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        // Clears the output to fully transparent, so only the band drawn next is opaque.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRect(rect, paint);

        // SRC_IN keeps source pixels only where the band was drawn, so the volume image shows
        // inside the band and stays transparent above it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rectF, paint);

        return output;
    }
}
