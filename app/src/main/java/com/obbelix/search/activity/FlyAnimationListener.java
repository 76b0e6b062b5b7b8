/*
 * Animation listener that acts only at the end of the animation. It hides tempOverlayImage and
 * shows overlayImage, skipping whichever is null. The start and repeat callbacks do nothing.
 */
package com.obbelix.search.activity;

import android.view.View;
import android.view.animation.Animation;

/**
 * 图片飞入结束：临时图层换成正式图层
 */
class FlyAnimationListener implements Animation.AnimationListener {

    private final FeedSearchActivity activity;

    FlyAnimationListener(FeedSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (activity.tempOverlayImage != null) {
            activity.tempOverlayImage.setVisibility(View.GONE);
        }
        if (activity.overlayImage != null) {
            activity.overlayImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
