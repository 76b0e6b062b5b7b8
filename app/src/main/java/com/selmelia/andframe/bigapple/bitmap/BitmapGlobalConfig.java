/*
 * Holds the disk-cache expiry and memory-cache size for one AnBitmapUtils, and pushes size changes
 * straight into that instance's live cache.
 */
package com.selmelia.andframe.bigapple.bitmap;

/**
 * 图片缓存的全局配置
 */
public class BitmapGlobalConfig {

    /** 磁盘缓存有效期（毫秒），默认三天 */
    private long defaultCacheExpiry = 3L * 24 * 60 * 60 * 1000;
    /** 内存缓存大小（字节），默认最大内存的1/8 */
    private int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);

    private final AnBitmapUtils owner;

    BitmapGlobalConfig(AnBitmapUtils owner) {
        this.owner = owner;
    }

    public long getDefaultCacheExpiry() {
        return defaultCacheExpiry;
    }

    public void setDefaultCacheExpiry(long defaultCacheExpiry) {
        this.defaultCacheExpiry = defaultCacheExpiry;
    }

    public int getMemoryCacheSize() {
        return memoryCacheSize;
    }

    public void setMemoryCacheSize(int memoryCacheSize) {
        this.memoryCacheSize = memoryCacheSize;
        // LruCache.resize trims least-recently-used entries right away if the cache is over the
        // new byte limit.
        owner.resizeMemoryCache(memoryCacheSize);
    }
}
