/*
 * Animation callback that refreshes the activity's bottom buttons once the answer show animation
 * ends, unless the activity is finishing. Start and repeat events are ignored.
 */
package com.obbelix.search.activity;

import android.view.animation.Animation;

/**
 * 答案显示动画结束后刷新底部按钮
 */
class ShowAnimationListener implements Animation.AnimationListener {

    private final FeedSearchActivity activity;

    ShowAnimationListener(FeedSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (!activity.isFinishing()) {
            activity.updateBottomButtons();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
