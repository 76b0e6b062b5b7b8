/*
 * Image-loader listener for a FeedSearchActivity. On completion it puts the bitmap into
 * detailImage and passes it to FeedSearchActivity.onImageLoaded. Only onLoadingComplete is
 * overridden, so failed or cancelled loads do nothing here.
 */
package com.obbelix.search.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Feed图片加载完成：显示到题目图层，并备好放大查看的图片
 */
class ImageLoadCallback extends SimpleImageLoadingListener {

    private final FeedSearchActivity activity;
    private final String url;

    ImageLoadCallback(FeedSearchActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // A finished page or a null bitmap stops both steps below.
        if (activity.isFinishing() || loadedImage == null) {
            return;
        }
        if (activity.detailImage != null) {
            activity.detailImage.setImageBitmap(loadedImage);
        }
        // Runs even when detailImage is null, so onImageLoaded still receives the bitmap.
        FeedSearchActivity.onImageLoaded(activity, loadedImage);
    }
}
