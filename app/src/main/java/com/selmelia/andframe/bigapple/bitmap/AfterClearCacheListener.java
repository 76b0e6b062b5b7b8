/*
 * Receives the code passed by AnBitmapUtils.clearCache(uri, listener), which is 1.
 */
package com.selmelia.andframe.bigapple.bitmap;

/**
 * 清除缓存完成后的回调
 */
public interface AfterClearCacheListener {

    void afterClearCache(int code);

}
