/*
 * Loads images into ImageViews from http(s) URLs or local files, using a byte-sized LRU memory
 * cache and, for http images, an MD5-named disk cache under the app cache directory. display
 * checks memory on the calling thread, then hands misses to a shared three-thread pool that
 * downloads when needed, decodes, optionally rounds corners and caches the bitmap. The outcome is
 * posted back through a main-looper Handler. currentKeys ties each view to the key it last asked
 * for, so a late result for a recycled view is dropped. BitmapGlobalConfig supplies the disk
 * expiry and the memory size.
 */
package com.selmelia.andframe.bigapple.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.bitmap.callback.ImageLoadCallBack;
import com.selmelia.andframe.bigapple.bitmap.core.BitmapDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载：内存缓存 + 磁盘缓存（网络图片），后台线程下载和解码。uri 可以是 http(s) 地址或本地文件路径
 */
public class AnBitmapUtils {

    private static final String TAG = "AnBitmapUtils";

    /**
     * Static, so every instance shares three worker threads; further loads wait in the pool's
     * queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();
    private final BitmapGlobalConfig globalConfig;
    private final File diskCacheDir;
    private LruCache<String, Bitmap> memoryCache;

    /** 每个控件当前要显示的图片，避免列表复用时显示错图 */
    private final Map<ImageView, String> currentKeys = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public AnBitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.diskCacheDir = new File(this.context.getCacheDir(), "bitmap");
        this.globalConfig = new BitmapGlobalConfig(this);
        this.memoryCache = newMemoryCache(globalConfig.getMemoryCacheSize());
    }

    public BitmapDisplayConfig getDefaultDisplayConfig() {
        return defaultDisplayConfig;
    }

    public BitmapGlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    public void display(ImageView container, String uri) {
        display(container, uri, null);
    }

    public void display(final ImageView container, final String uri, BitmapDisplayConfig displayConfig) {
        final BitmapDisplayConfig config = displayConfig == null ? defaultDisplayConfig : displayConfig;
        if (uri == null || uri.length() == 0) {
            // Clearing the view's key makes a still-running load for it drop its result instead of
            // overwriting the failure image.
            currentKeys.remove(container);
            onLoadFailed(container, config);
            return;
        }

        final String key = cacheKey(uri, config);
        Bitmap cached = getMemoryCache().get(key);
        if (cached != null) {
            // Removing the key also stops an older pending load for this view from replacing the
            // cached bitmap when it finishes.
            currentKeys.remove(container);
            onLoadCompleted(container, cached, config);
            return;
        }

        // The posted runnable compares against this key, so only the latest request for a view is
        // shown; two views asking for the same uri each start their own load.
        currentKeys.put(container, key);
        if (config.getLoadingBitmap() != null) {
            container.setImageBitmap(config.getLoadingBitmap());
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // May block on the network; a non-null bitmap is already in the memory cache when
                // this returns.
                final Bitmap bitmap = loadBitmap(uri, config, key, true);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // 控件已经改为显示别的图片
                        if (!key.equals(currentKeys.get(container))) {
                            return;
                        }
                        currentKeys.remove(container);
                        if (bitmap != null) {
                            onLoadCompleted(container, bitmap, config);
                        } else {
                            onLoadFailed(container, config);
                        }
                    }
                });
            }
        });
    }

    /**
     * 同步从内存或磁盘缓存中取图片，没有缓存时返回null（不下载）
     */
    public Bitmap getBitmapFromCache(String uri, BitmapDisplayConfig displayConfig) {
        if (uri == null || uri.length() == 0) {
            return null;
        }
        BitmapDisplayConfig config = displayConfig == null ? defaultDisplayConfig : displayConfig;
        String key = cacheKey(uri, config);
        Bitmap bitmap = getMemoryCache().get(key);
        if (bitmap == null) {
            // Runs on the caller's thread with download=false, so an http uri is decoded only from
            // an unexpired disk file, while a local path is still decoded from the file; either
            // way the result is memory-cached.
            bitmap = loadBitmap(uri, config, key, false);
        }
        return bitmap;
    }

    /**
     * 清除内存和磁盘缓存
     */
    public void clearCache() {
        getMemoryCache().evictAll();
        // listFiles returns null when the directory does not exist yet, e.g. before the first
        // download.
        File[] files = diskCacheDir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * 清除一张图片的内存和磁盘缓存，完成后回调 afterClearCacheListener（参数为1）
     */
    public void clearCache(String uri, AfterClearCacheListener afterClearCacheListener) {
        if (uri != null) {
            String prefix = uri + "#";
            // Iterates a snapshot copy, so removing entries inside the loop does not touch the map
            // being iterated.
            for (String key : getMemoryCache().snapshot().keySet()) {
                if (key.startsWith(prefix)) {
                    getMemoryCache().remove(key);
                }
            }
            if (isHttp(uri)) {
                new File(diskCacheDir, md5(uri)).delete();
            }
        }
        if (afterClearCacheListener != null) {
            afterClearCacheListener.afterClearCache(1);
        }
    }

    /**
     * Called from BitmapGlobalConfig.setMemoryCacheSize; the null check covers the window in the
     * constructor where globalConfig exists but memoryCache is not yet assigned.
     */
    void resizeMemoryCache(int maxSize) {
        if (memoryCache != null) {
            memoryCache.resize(maxSize);
        }
    }

    private LruCache<String, Bitmap> getMemoryCache() {
        return memoryCache;
    }

    private static LruCache<String, Bitmap> newMemoryCache(int maxSize) {
        return new LruCache<String, Bitmap>(maxSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Sizes are in bytes, so maxSize is a byte budget, matching memoryCacheSize in
                // BitmapGlobalConfig.
                return value.getByteCount();
            }
        };
    }

    private void onLoadCompleted(ImageView container, Bitmap bitmap, BitmapDisplayConfig config) {
        ImageLoadCallBack callBack = config.getImageLoadCallBack();
        if (callBack != null) {
            callBack.loadCompleted(container, bitmap, config);
        } else {
            // When a callback is set it takes over, and the bitmap is not put on the view here.
            container.setImageBitmap(bitmap);
        }
    }

    private void onLoadFailed(ImageView container, BitmapDisplayConfig config) {
        ImageLoadCallBack callBack = config.getImageLoadCallBack();
        if (callBack != null) {
            // With neither a callback nor a failure bitmap the view keeps what it showed, such as
            // the loading bitmap.
            callBack.loadFailed(container, config);
        } else if (config.getLoadFailedBitmap() != null) {
            container.setImageBitmap(config.getLoadFailedBitmap());
        }
    }

    /**
     * 取得图片文件并解码，结果放入内存缓存。download 为 false 时只用已有的磁盘缓存
     */
    private Bitmap loadBitmap(String uri, BitmapDisplayConfig config, String key, boolean download) {
        File file;
        if (isHttp(uri)) {
            file = new File(diskCacheDir, md5(uri));
            // A file counts as stale once it is older than the expiry; with the three-day default,
            // a file written four days ago is downloaded again.
            boolean expired = file.exists()
                    && System.currentTimeMillis() - file.lastModified() > globalConfig.getDefaultCacheExpiry();
            if (!file.exists() || expired) {
                // Cache-only lookups stop here, so a missing or stale file yields null rather than
                // a network request.
                if (!download) {
                    return null;
                }
                try {
                    downloadToFile(uri, file);
                } catch (IOException e) {
                    Log.w(TAG, "下载图片失败：" + uri, e);
                    return null;
                }
            }
        } else {
            file = new File(uri.startsWith("file://") ? uri.substring("file://".length()) : uri);
            if (!file.exists()) {
                return null;
            }
        }

        Bitmap bitmap;
        if (config.isShowOriginal()) {
            bitmap = BitmapDecoder.decodeSampledBitmapFromFile(file.getAbsolutePath(), 0, 0, Bitmap.Config.ARGB_8888);
        } else {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Non-positive limits fall back to the screen, e.g. maxWidth 0 on a 1080-pixel-wide
            // screen samples against 1080.
            int width = config.getBitmapMaxWidth() > 0 ? config.getBitmapMaxWidth() : dm.widthPixels;
            int height = config.getBitmapMaxHeight() > 0 ? config.getBitmapMaxHeight() : dm.heightPixels;
            bitmap = BitmapDecoder.decodeSampledBitmapFromFile(file.getAbsolutePath(), width, height, Bitmap.Config.ARGB_8888);
        }
        if (bitmap != null && config.getRoundPx() > 0) {
            // Rounding produces a new bitmap, so the cache holds the rounded version under a key
            // that includes roundPx.
            bitmap = roundBitmap(bitmap, config.getRoundPx());
        }
        if (bitmap != null) {
            getMemoryCache().put(key, bitmap);
        }
        return bitmap;
    }

    private void downloadToFile(String uri, File file) throws IOException {
        if (!diskCacheDir.exists()) {
            diskCacheDir.mkdirs();
        }
        // The thread id keeps two pool threads downloading the same uri from writing one temp
        // file, e.g. names ending '.tmp17' and '.tmp18'.
        File tmp = new File(diskCacheDir, file.getName() + ".tmp" + Thread.currentThread().getId());
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            // Any status outside 200–299 fails the download before a file is written.
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code);
            }
            InputStream is = conn.getInputStream();
            OutputStream os = new FileOutputStream(tmp);
            try {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
            } finally {
                os.close();
                is.close();
            }
            // The target is removed first because renameTo can fail when the destination exists,
            // as when an expired file is being replaced.
            file.delete();
            if (!tmp.renameTo(file)) {
                throw new IOException("无法保存缓存文件：" + file);
            }
        } finally {
            // After a successful rename the temp file is gone, so this only removes a partial
            // download left by a failure.
            tmp.delete();
            conn.disconnect();
        }
    }

    private static Bitmap roundBitmap(Bitmap source, int roundPx) {
        int width = source.getWidth();
        int height = source.getHeight();
        // The radius is capped at half the shorter side, e.g. a 100x60 bitmap with roundPx 50 gets
        // radius 30, fully rounding the short ends.
        float radius = Math.min(roundPx, Math.min(width, height) / 2f);
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, width, height);
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // The rounded rectangle acts as a mask: SRC_IN keeps source pixels only where it was
        // drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, rect, rect, paint);
        return output;
    }

    private static boolean isHttp(String uri) {
        return uri.startsWith("http://") || uri.startsWith("https://");
    }

    private static String cacheKey(String uri, BitmapDisplayConfig config) {
        // Original-size decodes ignore the max dimensions and share one key per roundPx; otherwise
        // width, height and roundPx all enter the key, e.g. 'u#200x0#8'.
        if (config.isShowOriginal()) {
            return uri + "#original#" + config.getRoundPx();
        }
        return uri + "#" + config.getBitmapMaxWidth() + "x" + config.getBitmapMaxHeight() + "#" + config.getRoundPx();
    }

    private static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(text.getBytes("UTF-8"));
            // %032x restores the leading zeros that BigInteger drops, so the name is 32 hex
            // characters.
            return String.format("%032x", new BigInteger(1, bytes));
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(text.hashCode());
        } catch (java.io.UnsupportedEncodingException e) {
            return String.valueOf(text.hashCode());
        }
    }
}
