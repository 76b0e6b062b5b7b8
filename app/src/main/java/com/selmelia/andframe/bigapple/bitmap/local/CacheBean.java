/*
 * Holds one cached bitmap for LocalImageLoader; a null getBitmap is treated as a cache miss.
 */
package com.selmelia.andframe.bigapple.bitmap.local;

import android.graphics.Bitmap;

/**
 * 内存缓存项，由 {@link LocalImageLoader#makeCacheBean()} 创建（可选择强引用或软引用保存图片）
 */
public abstract class CacheBean {

    public abstract void setBitmap(Bitmap bitmap);

    /**
     * 图片已被回收时返回null
     */
    public abstract Bitmap getBitmap();

}
