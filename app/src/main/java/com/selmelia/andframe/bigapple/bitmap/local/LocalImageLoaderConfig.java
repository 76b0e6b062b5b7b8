/*
 * Mutable settings for local image loading: the memory cache's share of maximum memory, and
 * whether the memory cache is on.
 */
package com.selmelia.andframe.bigapple.bitmap.local;

/**
 * 本地图片加载配置
 */
public class LocalImageLoaderConfig {

    /** 内存缓存占最大内存的比例 */
    private float memCacheSizePercent = 0.125f;
    private boolean memoryCacheEnabled = true;

    public float getMemCacheSizePercent() {
        return memCacheSizePercent;
    }

    public void setMemCacheSizePercent(float percent) {
        // The value is stored as given; the default 0.125 is one eighth.
        this.memCacheSizePercent = percent;
    }

    public boolean isMemoryCacheEnabled() {
        return memoryCacheEnabled;
    }

    public void setMemoryCacheEnabled(boolean memoryCacheEnabled) {
        this.memoryCacheEnabled = memoryCacheEnabled;
    }
}
