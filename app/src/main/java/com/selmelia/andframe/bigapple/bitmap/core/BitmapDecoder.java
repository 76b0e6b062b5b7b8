/*
 * Decodes an image file in two passes: a bounds-only read gets the size, then a subsampled decode
 * uses a power-of-two factor that keeps the result at or above the requested size.
 */
package com.selmelia.andframe.bigapple.bitmap.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片解码：按目标大小取样，减少内存占用
 */
public abstract class BitmapDecoder {

    /**
     * 解码文件，取样后宽高不小于 reqWidth/reqHeight（取样倍数为2的幂）；宽或高为0时不取样。文件不是图片时返回null
     */
    public static Bitmap decodeSampledBitmapFromFile(String filePath, int reqWidth, int reqHeight, Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            // A bounds read of a non-image leaves the sizes non-positive, so this returns null
            // without a pixel decode.
            return null;
        }

        options.inSampleSize = calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inPreferredConfig = config;
        try {
            return BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError e) {
            // Running out of memory yields null, which the loaders treat as a failed load.
            return null;
        }
    }

    private static int calculateInSampleSize(int width, int height, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        // Doubles while both halved sides stay at or above the request, e.g. 4000x3000 for
        // 1000x700 gives 4 (1000x750), while for 1080x1920 it stays 1.
        while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
