/*
 * Loads local image files into ImageViews. display checks a memory cache, then decodes misses at
 * RGB_565 on a two-thread pool, caches them and posts the outcome back through a main-looper
 * Handler. Subclasses decide how each bitmap is held by supplying CacheBean instances, so a cached
 * bitmap may vanish and is then decoded again. currentKeys drops results for views that have since
 * asked for another image, and cacheSizes fixes each entry's LruCache size when it is first
 * measured.
 */
package com.selmelia.andframe.bigapple.bitmap.local;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.bitmap.BitmapDisplayConfig;
import com.selmelia.andframe.bigapple.bitmap.callback.ImageLoadCallBack;
import com.selmelia.andframe.bigapple.bitmap.core.BitmapDecoder;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 本地图片加载：后台线程按显示大小解码本地文件，内存缓存由 {@link #makeCacheBean()} 创建的缓存项保存
 */
public abstract class LocalImageLoader {

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LocalImageLoaderConfig localImageLoaderConfig = new LocalImageLoaderConfig();
    private LruCache<String, CacheBean> memoryCache;

    /** 缓存项放入时记录的占用大小，移除时按同一数值扣减 */
    private final Map<CacheBean, Integer> cacheSizes = Collections.synchronizedMap(new IdentityHashMap<CacheBean, Integer>());

    /** 每个控件当前要显示的图片，避免列表复用时显示错图 */
    private final Map<ImageView, String> currentKeys = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public LocalImageLoader(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * 创建内存缓存项
     */
    protected abstract CacheBean makeCacheBean();

    public LocalImageLoaderConfig getLocalImageLoaderConfig() {
        return localImageLoaderConfig;
    }

    /**
     * 显示本地图片，path 可带 "file://" 前缀
     */
    public void display(final ImageView imageView, final String path, final BitmapDisplayConfig config) {
        // config may be null throughout; an empty path fails at once and clears any pending key
        // for the view.
        if (path == null || path.length() == 0) {
            currentKeys.remove(imageView);
            onLoadFailed(imageView, config);
            return;
        }

        // The key is the path plus the resolved limits, e.g. '/sdcard/a.jpg#1080x1920' when no
        // limits are set on a 1080x1920 screen.
        final String key = path + "#" + maxWidth(config) + "x" + maxHeight(config);
        Bitmap cached = getFromMemory(key);
        if (cached != null) {
            // Removing the key stops an older pending load for this view from replacing the cached
            // image later.
            currentKeys.remove(imageView);
            onLoadCompleted(imageView, cached, config);
            return;
        }

        // The posted runnable compares against this key, so only the latest request for a view is
        // delivered.
        currentKeys.put(imageView, key);
        if (config != null && config.getLoadingBitmap() != null) {
            imageView.setImageBitmap(config.getLoadingBitmap());
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                String filePath = path.startsWith("file://") ? path.substring("file://".length()) : path;
                final Bitmap bitmap;
                if (config != null && config.isShowOriginal()) {
                    // RGB_565 uses 2 bytes per pixel instead of 4 and has no alpha; zero request
                    // sizes mean no subsampling.
                    bitmap = BitmapDecoder.decodeSampledBitmapFromFile(filePath, 0, 0, Bitmap.Config.RGB_565);
                } else {
                    bitmap = BitmapDecoder.decodeSampledBitmapFromFile(filePath, maxWidth(config), maxHeight(config),
                            Bitmap.Config.RGB_565);
                }
                if (bitmap != null) {
                    // Cached on the worker thread before posting, so a repeat display can hit
                    // memory even if this result is dropped as stale.
                    putToMemory(key, bitmap);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 控件已经改为显示别的图片
                        if (!key.equals(currentKeys.get(imageView))) {
                            return;
                        }
                        currentKeys.remove(imageView);
                        if (bitmap != null) {
                            onLoadCompleted(imageView, bitmap, config);
                        } else {
                            onLoadFailed(imageView, config);
                        }
                    }
                });
            }
        });
    }

    private int maxWidth(BitmapDisplayConfig config) {
        if (config != null && config.getBitmapMaxWidth() > 0) {
            return config.getBitmapMaxWidth();
        }
        // Falls back to the screen size when config is null or its limit is not positive.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    private int maxHeight(BitmapDisplayConfig config) {
        if (config != null && config.getBitmapMaxHeight() > 0) {
            return config.getBitmapMaxHeight();
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * Synchronized so the main thread and pool threads create only one cache. The size is computed
     * once, e.g. a percent of 0.125 on a 256 MB heap gives 32 MB, and later percent changes do not
     * resize it.
     */
    private synchronized LruCache<String, CacheBean> getMemoryCache() {
        if (memoryCache == null) {
            int maxSize = (int) (Runtime.getRuntime().maxMemory() * localImageLoaderConfig.getMemCacheSizePercent());
            memoryCache = new LruCache<String, CacheBean>(maxSize) {
                @Override
                protected int sizeOf(String key, CacheBean value) {
                    // LruCache needs the same size when an entry is added and removed, but a
                    // bean's bitmap may be gone by removal time, so the first measurement is
                    // recorded and reused; a bean with no bitmap counts as 1.
                    Integer size = cacheSizes.get(value);
                    if (size == null) {
                        Bitmap bitmap = value.getBitmap();
                        size = bitmap == null ? 1 : bitmap.getByteCount();
                        cacheSizes.put(value, size);
                    }
                    return size;
                }

                @Override
                protected void entryRemoved(boolean evicted, String key, CacheBean oldValue, CacheBean newValue) {
                    // Drops the record once the bean leaves the cache by eviction, replacement or
                    // removal, so cacheSizes only tracks beans still cached.
                    cacheSizes.remove(oldValue);
                }
            };
        }
        return memoryCache;
    }

    private Bitmap getFromMemory(String key) {
        if (!localImageLoaderConfig.isMemoryCacheEnabled()) {
            return null;
        }
        CacheBean cacheBean = getMemoryCache().get(key);
        // A bean whose bitmap is gone returns null, so display decodes again; the empty bean stays
        // until replaced or evicted.
        return cacheBean == null ? null : cacheBean.getBitmap();
    }

    private void putToMemory(String key, Bitmap bitmap) {
        if (!localImageLoaderConfig.isMemoryCacheEnabled()) {
            return;
        }
        // Each put makes a fresh bean; putting over an existing key removes the old bean through
        // entryRemoved.
        CacheBean cacheBean = makeCacheBean();
        cacheBean.setBitmap(bitmap);
        getMemoryCache().put(key, cacheBean);
    }

    private static void onLoadCompleted(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config) {
        // Null-safe on config because display accepts a null config.
        ImageLoadCallBack callBack = config == null ? null : config.getImageLoadCallBack();
        if (callBack != null) {
            callBack.loadCompleted(imageView, bitmap, config);
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    private static void onLoadFailed(ImageView imageView, BitmapDisplayConfig config) {
        ImageLoadCallBack callBack = config == null ? null : config.getImageLoadCallBack();
        if (callBack != null) {
            callBack.loadFailed(imageView, config);
        } else if (config != null && config.getLoadFailedBitmap() != null) {
            imageView.setImageBitmap(config.getLoadFailedBitmap());
        }
    }
}
