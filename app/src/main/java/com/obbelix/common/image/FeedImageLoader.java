/*
 * Thin wrapper over universal-image-loader's global singleton that delivers images to a listener
 * instead of a view. The constructor initialises the library with the default configuration only
 * when nothing has done so yet, which lets it coexist with the SDK's ImageLoader wrapper. load
 * prefixes absolute file paths so the library reads them as local files.
 */
package com.obbelix.common.image;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * Feed题目图片加载：本地路径自动补 file:// 前缀，结果通过回调返回Bitmap
 */
public class FeedImageLoader {

    /**
     * considerExifParams applies a photo's EXIF orientation when decoding.
     */
    public static final DisplayImageOptions DEFAULT_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

    private static FeedImageLoader instance;

    private FeedImageLoader(Context context) {
        com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader
                .getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public static synchronized FeedImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new FeedImageLoader(context);
        }
        return instance;
    }

    public void load(String url, ImageLoadingListener listener, DisplayImageOptions options) {
        String uri = url;
        if (uri != null && uri.startsWith("/")) {
            uri = "file://" + uri;
        }
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(uri, options, listener);
    }
}
