/*
 * Per-request settings read by AnBitmapUtils and LocalImageLoader when decoding, caching and
 * delivering an image; a new instance has zero limits, no placeholder bitmaps, no rounding and no
 * callback.
 */
package com.selmelia.andframe.bigapple.bitmap;

import android.graphics.Bitmap;

import com.selmelia.andframe.bigapple.bitmap.callback.ImageLoadCallBack;

/**
 * 图片显示配置
 */
public class BitmapDisplayConfig {

    /** 解码的最大宽高（像素），0 表示按屏幕大小 */
    private int bitmapMaxWidth;
    /**
     * Both limits enter the cache keys, so changing them makes the next display a cache miss.
     */
    private int bitmapMaxHeight;
    /** 加载中显示的图片 */
    private Bitmap loadingBitmap;
    /** 加载失败显示的图片 */
    private Bitmap loadFailedBitmap;
    /** 为 true 时不缩小，按原图解码 */
    private boolean showOriginal;
    /** 圆角半径（像素），大于等于宽高一半时为圆形，0 不做圆角 */
    private int roundPx;
    /**
     * When set, it replaces the default setImageBitmap on success and the failure bitmap on
     * failure.
     */
    private ImageLoadCallBack imageLoadCallBack;

    public int getBitmapMaxWidth() {
        return bitmapMaxWidth;
    }

    public void setBitmapMaxWidth(int bitmapMaxWidth) {
        this.bitmapMaxWidth = bitmapMaxWidth;
    }

    public int getBitmapMaxHeight() {
        return bitmapMaxHeight;
    }

    public void setBitmapMaxHeight(int bitmapMaxHeight) {
        this.bitmapMaxHeight = bitmapMaxHeight;
    }

    public Bitmap getLoadingBitmap() {
        return loadingBitmap;
    }

    public void setLoadingBitmap(Bitmap loadingBitmap) {
        this.loadingBitmap = loadingBitmap;
    }

    public Bitmap getLoadFailedBitmap() {
        return loadFailedBitmap;
    }

    public void setLoadFailedBitmap(Bitmap loadFailedBitmap) {
        this.loadFailedBitmap = loadFailedBitmap;
    }

    public boolean isShowOriginal() {
        return showOriginal;
    }

    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
    }

    public int getRoundPx() {
        return roundPx;
    }

    /**
     * Only AnBitmapUtils applies rounding; LocalImageLoader does not read this value.
     */
    public void setRoundPx(int roundPx) {
        this.roundPx = roundPx;
    }

    public ImageLoadCallBack getImageLoadCallBack() {
        return imageLoadCallBack;
    }

    public void setImageLoadCallBack(ImageLoadCallBack imageLoadCallBack) {
        this.imageLoadCallBack = imageLoadCallBack;
    }
}
