/*
 * Wraps one process-wide AnBitmapUtils instance behind static calls, so views can load images by
 * URI with a chosen display config. init creates and tunes the instance once. Every other method
 * reaches it through getBitmapUtils, which throws if init was never called, so init belongs in app
 * start-up. The display variants differ only in the BitmapDisplayConfig they pass: the library
 * default, a caller's config, a fresh config built per call, or DisplayConfigs.mediumConfig.
 */
package net.quatenex.szxy.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.bitmap.AnBitmapUtils;
import com.selmelia.andframe.bigapple.bitmap.BitmapDisplayConfig;
import com.selmelia.andframe.bigapple.bitmap.callback.ImageLoadCallBack;

/**
 * 图片下载管理器，支持二级SD卡缓存缓存，内存缓存的两级缓存
 */
public abstract class ImageLoader2 {

    private static AnBitmapUtils bitmapUtils;

    /**
     * 初始化图片管理器
     */
    public static void init(Context context) {
        // The null check turns repeated init calls into no-ops, so the first Context and the first
        // settings are kept.
        if (bitmapUtils == null) {
            bitmapUtils = new AnBitmapUtils(context);

            // This callback is registered on the library's default display config, so it governs
            // loads that use that config.
            bitmapUtils.getDefaultDisplayConfig().setImageLoadCallBack(new ImageLoadCallBack() {

                @Override
                public void loadCompleted(ImageView container, Bitmap bitmap,
                        BitmapDisplayConfig config) {
                    container.setImageBitmap(bitmap);
                }

                @Override
                public void loadFailed(ImageView container, BitmapDisplayConfig config) {
                    // A non-null view tag is read as the corner radius for the failure image, so
                    // any tag set on a view loaded this way must be an Integer or the cast throws.
                    // With no tag, the failure bitmap is shown unchanged.
                    Object roundPxObject = container.getTag();
                    if (roundPxObject != null) {
                        int roundPx = (Integer) roundPxObject;
                        container.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(config
                                .getLoadFailedBitmap(), roundPx));
                    }
                    else {
                        container.setImageBitmap(config.getLoadFailedBitmap());
                    }
                }

            });

            // 3 days × 24 h × 3600 s × 1000 ms = 259,200,000 ms; the memory cache size below works
            // out to 5 × 1024 × 1024 = 5,242,880.
            bitmapUtils.getGlobalConfig().setDefaultCacheExpiry(259200000L); // 三天
            bitmapUtils.getGlobalConfig().setMemoryCacheSize(5 * 1024 * 1024);
        }
    }

    /**
     * 获取AnBitmapUtils对象
     */
    public static AnBitmapUtils getBitmapUtils() {
        if (bitmapUtils == null) {
            throw new RuntimeException("请先初始化AnBitmapUtils实例，方法：在程序启动的时候调用init方法！");
        }

        return bitmapUtils;
    }

    public static void display2(ImageView container, String uri) {
        getBitmapUtils().display(container, uri);
    }

    public static void displayWithConfig(ImageView container, String uri, BitmapDisplayConfig config) {
        getBitmapUtils().display(container, uri, config);

    }

    public static void displayWithLoading(ImageView container, String uri, Bitmap defaultBitmap,
            Bitmap errorBitmap, boolean showOriginalBitmap) {
        // A new config is built on every call, so the loading image, failure image and original
        // flag set here apply only to this view and this load.
        BitmapDisplayConfig config = new BitmapDisplayConfig();
        config.setLoadingBitmap(defaultBitmap);
        config.setLoadFailedBitmap(errorBitmap);
        config.setShowOriginal(showOriginalBitmap);

        getBitmapUtils().display(container, uri, config);

    }

    public static void displayRounded(ImageView container, String uri, Bitmap defaultBitmap,
            Bitmap errorBitmap, boolean showOriginalBitmap) {
        BitmapDisplayConfig config = new BitmapDisplayConfig();
        config.setLoadingBitmap(defaultBitmap);
        config.setLoadFailedBitmap(errorBitmap);
        // Radius 1000, which is larger than the 300 used by DisplayConfigs.roundConfig.
        config.setRoundPx(1000);
        config.setShowOriginal(showOriginalBitmap);

        getBitmapUtils().display(container, uri, config);
    }

    /**
     * 同步从缓存中获取图片
     */
    public static Bitmap getBitmapFromCache2(String url, BitmapDisplayConfig config) {
        return getBitmapUtils().getBitmapFromCache(url, config);
    }

    /**
     * 清除缓存图片
     */
    public static void clearCache2() {
        getBitmapUtils().clearCache();
    }

    /**
     * 使用默认配置下载图片
     */
    public static void displayWithDefaults(ImageView container, String uri) {
        // Needs DisplayConfigs.initConfigs to have run first; otherwise mediumConfig is null.
        getBitmapUtils().display(container, uri, DisplayConfigs.mediumConfig);
    }
}
