/*
 * Static front end that forwards image display and cache clearing to ImageLoader2 and the bitmap
 * utility it holds. Each display variant picks one ImageLoader2 entry point. Some variants take
 * placeholder and error bitmaps, one rounds the image, and two apply a preset DisplayConfigs
 * entry. The two clearCache methods act on the shared instance returned by getBitmapUtils, either
 * wholesale or for one uri with a completion listener.
 */
package net.quatenex.szxy.android.util;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.bitmap.AfterClearCacheListener;

/**
 * 网络图片加载门面，使用 ImageLoader2 初始化的 AnBitmapUtils
 */
public abstract class AnBitmapUtilsFace {

    public static void display(ImageView container, String uri) {
        ImageLoader2.display2(container, uri);
    }

    public static void display(ImageView container, String uri, Bitmap defaultBitmap, Bitmap errorBitmap,
            boolean showOriginalBitmap) {
        ImageLoader2.displayWithLoading(container, uri, defaultBitmap, errorBitmap, showOriginalBitmap);
    }

    public static void displayRound(ImageView container, String uri, Bitmap defaultBitmap, Bitmap errorBitmap,
            boolean showOriginalBitmap) {
        ImageLoader2.displayRounded(container, uri, defaultBitmap, errorBitmap, showOriginalBitmap);
    }

    public static void displayLimit100dp(ImageView container, String uri) {
        // The 100dp variant uses DisplayConfigs.mediumConfig, and the 200dp variant below uses
        // largeConfig.
        ImageLoader2.displayWithConfig(container, uri, DisplayConfigs.mediumConfig);
    }

    public static void displayLimit200dp(ImageView container, String uri) {
        ImageLoader2.displayWithConfig(container, uri, DisplayConfigs.largeConfig);
    }

    public static void clearCache() {
        ImageLoader2.getBitmapUtils().clearCache();
    }

    /**
     * This clears only the cached entry for uri. afterClearCacheListener is handed through to be
     * notified when the clear finishes.
     */
    public static void clearCache(String uri, AfterClearCacheListener afterClearCacheListener) {
        ImageLoader2.getBitmapUtils().clearCache(uri, afterClearCacheListener);
    }
}
