/*
 * Keeps one shared LocalImageLoader behind static display methods, so init must run before any
 * other method or they throw NullPointerException on the null field. init builds the loader with
 * an inline cache-entry type and gives it a memory cache share of 0.3. Each display overload hands
 * the view, URL and a display config to that same loader.
 */
package net.quatenex.szxy.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.bitmap.BitmapDisplayConfig;
import com.selmelia.andframe.bigapple.bitmap.local.CacheBean;
import com.selmelia.andframe.bigapple.bitmap.local.LocalImageLoader;
import com.selmelia.andframe.bigapple.utils.Validators;

/**
 * 图片加载工具类，使用前须先调用init()进行初始化
 */
public abstract class ImageLoaderUtils {

    /**
     * Null until init assigns it, and replaced by each later init call.
     */
    private static LocalImageLoader imageLoader;

    /**
     * 初始化工具类
     */
    public static synchronized void init(Context context) {
        imageLoader = new LocalImageLoader(context) {
            @Override
            protected CacheBean makeCacheBean() {
                // Each cache entry holds its bitmap in a plain field, so the entry keeps a strong
                // reference to the image until it is replaced.
                return new CacheBean() {
                    private Bitmap bitmap;

                    @Override
                    public void setBitmap(Bitmap bitmap) {
                        this.bitmap = bitmap;
                    }

                    @Override
                    public Bitmap getBitmap() {
                        return bitmap;
                    }
                };
            }
        };
        imageLoader.getLocalImageLoaderConfig().setMemCacheSizePercent(0.3f);
    }

    public static void disableMemoryCache() {
        imageLoader.getLocalImageLoaderConfig().setMemoryCacheEnabled(false);
    }

    public static void display(ImageView view, String imgUrl, BitmapDisplayConfig bitmapDisplayConfig) {
        imageLoader.display(view, imgUrl, bitmapDisplayConfig);
    }

    /**
     * 显示图片，当imgUrl为空时，则显示默认图片
     */
    public static void displayWithFallback(ImageView view, String imgUrl, String defaultImgUrl) {
        // Only imgUrl goes through Validators.isEmpty; defaultImgUrl is passed on as given, even
        // when it is empty too.
        if (Validators.isEmpty(imgUrl)) {
            display(view, defaultImgUrl);
        } else {
            display(view, imgUrl);
        }
    }

    public static void display(ImageView view, String imgUrl) {
        // Uses DisplayConfigs.thumbnailConfig whenever no config is passed, including both calls
        // from displayWithFallback.
        imageLoader.display(view, imgUrl, DisplayConfigs.thumbnailConfig);
    }
}
