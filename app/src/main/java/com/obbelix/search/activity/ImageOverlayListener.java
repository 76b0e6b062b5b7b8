/*
 * Makes the enlarged question image visible on tap, but only when the activity's detail image
 * exists and already holds a drawable. A long press does nothing.
 */
package com.obbelix.search.activity;

import android.view.View;

/**
 * 题目图片：点击放大查看
 */
class ImageOverlayListener implements com.obbelix.common.listener.ImageOverlayListener {

    private final FeedSearchActivity activity;

    ImageOverlayListener(FeedSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTap() {
        if (activity.detailImage != null && activity.detailImage.getDrawable() != null) {
            activity.detailImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLongPress() {
    }
}
