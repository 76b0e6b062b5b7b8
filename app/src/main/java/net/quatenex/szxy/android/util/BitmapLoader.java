/*
 * Decodes image files into down-sampled Bitmaps and keeps them in a least-recently-used cache
 * keyed by path and requested size. loadBitmap does all decoding: it checks the cache, otherwise
 * decodes through decodeSampled and puts the key at the front of cacheKeys. preload passes
 * requests to one daemon worker thread through loadQueue, and the worker calls the same loadBitmap
 * so that a later call finds the result cached. bitmapCache and cacheKeys are guarded by
 * cacheLock, while loadQueue and pendingKeys are guarded by the loadQueue monitor.
 */
package net.quatenex.szxy.android.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public final class BitmapLoader {

    // 缓存图片最大张数
    private static int maxCacheSize = 200;

    static class LoadRequest {
        public String path;
        public int width;
        public int height;
    }

    /**
     * With inJustDecodeBounds set in the static block, decoding with these options fills only
     * outWidth and outHeight and allocates no pixels.
     */
    private static final BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
    /**
     * inSampleSize is rewritten for each decode, so decodeSampled holds this object's monitor
     * while it sets the value and decodes with it.
     */
    private static final BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
    private static final byte[] cacheLock = new byte[] {};
    /**
     * Recency order of cache keys: the front is the most recently used and the last is evicted
     * next. It is changed only under cacheLock, together with bitmapCache.
     */
    private static final LinkedList<String> cacheKeys = new LinkedList<String>();

    private static final Queue<LoadRequest> loadQueue = new LinkedList<BitmapLoader.LoadRequest>();
    /**
     * Holds keys that are queued but not yet taken by the worker, so preload does not queue the
     * same path and size twice.
     */
    private static final Set<String> pendingKeys = new HashSet<String>();

    private static final Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();

    static {
        boundsOptions.inJustDecodeBounds = true;
        // This is the only background worker, and as a daemon it does not keep the process alive.
        Thread preloadThread = new Thread() {
            {
                setDaemon(true);
            }

            @Override
            public void run() {
                while (true) {

                    LoadRequest request;
                    synchronized (loadQueue) {
                        // The wait sits in a loop, so a wakeup that finds the queue empty goes
                        // back to waiting; the notify in preload ends the wait.
                        while (loadQueue.isEmpty()) {
                            try {
                                loadQueue.wait();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        request = loadQueue.poll();
                        String requestKey = cacheKey(request.path, request.width, request.height);
                        // The key is cleared as soon as the request is taken, so a preload for the
                        // same image made during this decode can queue it again unless it has
                        // already reached bitmapCache.
                        pendingKeys.remove(requestKey);
                    }
                    // Runs outside the loadQueue lock so preload callers are not blocked while the
                    // image is decoded.
                    BitmapLoader.loadBitmap(request.path, request.width, request.height);
                }
            }
        };

        preloadThread.start();
    }

    /**
     * Returns the cached bitmap for this path and size when it is still usable, otherwise decodes
     * it on the calling thread and caches the result.
     */
    public static Bitmap loadBitmap(String path, int width, int height) {
        try {
            // Eviction runs before the lookup so there is room for the bitmap this call may add.
            if (cacheKeys.size() >= maxCacheSize) {
                evictOldest();
            }
            Bitmap bitmap = getCachedBitmap(path, width, height);
            // An entry whose bitmap was recycled by a holder is decoded again rather than
            // returned.
            if (bitmap != null && !bitmap.isRecycled()) {
                return bitmap;
            }
            bitmap = decodeSampled(path, width, height);
            String cacheKey = cacheKey(path, width, height);
            synchronized (cacheLock) {
                bitmapCache.put(cacheKey, bitmap);
                cacheKeys.addFirst(cacheKey);
            }
            return bitmap;
        } catch (OutOfMemoryError error) {
            // On OutOfMemoryError the oldest bitmap is recycled and the load is retried. Each
            // retry removes one key, so the recursion ends either with a decode that succeeds or
            // with null once cacheKeys is empty.
            synchronized (cacheLock) {
                if (cacheKeys.isEmpty()) {
                    return null;
                }
            }
            evictOldest();
            System.out.println(maxCacheSize);
            return loadBitmap(path, width, height);
        }
    }

    public static void preload(String path, int width, int height) {
        LoadRequest request = new LoadRequest();
        request.path = path;
        request.width = width;
        request.height = height;
        synchronized (loadQueue) {
            String cacheKey = cacheKey(path, width, height);
            // A key that is already pending or already cached needs no background work.
            if (pendingKeys.contains(cacheKey) || bitmapCache.containsKey(cacheKey)) {
                return;
            }
            loadQueue.add(request);
            pendingKeys.add(cacheKey);
            // Wakes the worker thread blocked in loadQueue.wait().
            loadQueue.notify();
        }
    }

    /**
     * Returned for missing files. ImageSize does not override equals, so decodeSampled matches
     * this exact instance by identity.
     */
    private static final ImageSize emptySize = new ImageSize(0, 0);

    public static ImageSize getImageSize(String path) {
        File file = new File(path);
        if (file.exists()) {
            InputStream is = null;
            try {
                is = new FileInputStream(file);
                // Only the bounds are decoded, and the size is read from the shared boundsOptions
                // straight afterwards.
                BitmapFactory.decodeStream(is, null, boundsOptions);
                return new ImageSize(boundsOptions.outWidth, boundsOptions.outHeight);
            } catch (FileNotFoundException e) {
                return emptySize;
            } finally {
                closeQuietly(is);
            }
        }
        return emptySize;
    }

    private static Bitmap getCachedBitmap(String path, int width, int height) {
        String cacheKey = cacheKey(path, width, height);
        synchronized (cacheLock) {
            Bitmap cached = bitmapCache.get(cacheKey);
            // A hit moves to the front of cacheKeys, so evictOldest removes the least recently
            // used key first.
            if (cached != null && cacheKeys.remove(cacheKey)) {
                cacheKeys.addFirst(cacheKey);
            }
            return cached;
        }
    }

    private static void evictOldest() {
        synchronized (cacheLock) {
            if (!cacheKeys.isEmpty()) {
                String key = cacheKeys.removeLast();
                // An empty key, which cacheKey gives for a null or empty path, is dropped from the
                // order list without touching the map.
                if (key.length() > 0) {
                    Bitmap bitmap = bitmapCache.remove(key);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // Recycling frees the pixel memory, so any holder of this bitmap must not
                        // draw it afterwards.
                        bitmap.recycle();
                    }
                }
            }
        }
    }

    private static String cacheKey(String imagePath, int width, int height) {
        if (imagePath == null || imagePath.length() == 0) {
            return "";
        }
        // For example, "a.jpg" at 900 by 900 gives "a.jpg_900_900", so the same file requested at
        // two sizes is cached twice.
        return imagePath + '_' + width + '_' + height;
    }

    private static Bitmap decodeSampled(String imagePath, int width, int height) {
        File file = new File(imagePath);
        if (file.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                ImageSize size = getImageSize(imagePath);
                // True only when getImageSize returned the shared emptySize instance for a missing
                // file.
                if (size.equals(emptySize)) {
                    return null;
                }

                int inSampleSize = 1;
                if (width != 0 && height != 0) {
                    // The larger ratio is used so that the tighter side decides. A 3600×2400 image
                    // asked for at 900×900 gives max(4, 2) = 4 and decodes at 900×600. A zero
                    // target keeps full size, and an image smaller than the target gives 0, which
                    // the decoder treats as 1.
                    inSampleSize = Math.max(size.getWidth() / width, size.getHeight() / height);
                }

                synchronized (sampleOptions) {
                    sampleOptions.inSampleSize = inSampleSize;
                    return BitmapFactory.decodeStream(fis, null, sampleOptions);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                return null;
            } finally {
                closeQuietly(fis);
            }
        } else {
            return null;
        }
    }

    /**
     * A failure to close is only printed, because the data has already been read by then.
     */
    private static void closeQuietly(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A plain width and height pair that does not override equals or hashCode.
     */
    static class ImageSize {
        private int width;
        private int height;

        ImageSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
