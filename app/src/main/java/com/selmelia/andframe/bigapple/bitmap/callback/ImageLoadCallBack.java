/*
 * Lets callers take over showing a loaded image or a failure; the loaders call it from display on
 * a cache hit or empty path, or from the main-looper Handler after a load.
 */
package com.selmelia.andframe.bigapple.bitmap.callback;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.selmelia.andframe.bigapple.bitmap.BitmapDisplayConfig;

/**
 * 图片加载结果回调（在主线程调用）。设置后由回调负责把图片设置到控件上
 */
public interface ImageLoadCallBack {

    void loadCompleted(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig config);

    void loadFailed(ImageView imageView, BitmapDisplayConfig config);

}
