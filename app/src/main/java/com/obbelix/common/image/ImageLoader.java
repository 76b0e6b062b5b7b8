/*
 * Wrapper over universal-image-loader's global singleton for filling ImageView targets. The
 * wrapper instance only ensures the library is initialised once with the default configuration.
 * Both display methods go straight to the library singleton, and with is an alias for getInstance.
 */
package com.obbelix.common.image;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * SDK图片加载（基于 universal-image-loader）
 */
public class ImageLoader {

    public static final DisplayImageOptions DEFAULT_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();

    private static ImageLoader instance;

    private ImageLoader(Context context) {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader
                .getInstance();
        // Skipped when another wrapper, such as FeedImageLoader, has already initialised the
        // library.
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public static synchronized ImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
        return instance;
    }

    public static ImageLoader with(Context context) {
        return getInstance(context);
    }

    public void displayImage(ImageView view, String url, DisplayImageOptions options) {
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, view, options);
    }

    /**
     * 加载中显示 loadingRes，失败显示 failRes
     */
    public void displayImage(ImageView view, String url, int loadingRes, int failRes) {
        // Copies memory and disk caching from DEFAULT_OPTIONS; the fail image also covers a null
        // or empty URL.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cloneFrom(DEFAULT_OPTIONS)
                .showImageOnLoading(loadingRes).showImageOnFail(failRes)
                .showImageForEmptyUri(failRes).build();
        displayImage(view, url, options);
    }
}
