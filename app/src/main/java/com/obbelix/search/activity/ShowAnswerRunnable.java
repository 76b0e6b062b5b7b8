/*
 * Reveals the answer when run, and does nothing if the activity is already finishing. With
 * animation it hands over to the activity's show animation; without it, it hides the loading view
 * and updates the bottom buttons at once.
 */
package com.obbelix.search.activity;

import android.view.View;

/**
 * 展示答案：有动画时播放显示动画，否则直接隐藏加载视图
 */
class ShowAnswerRunnable implements Runnable {

    private final FeedSearchActivity activity;
    private final boolean animation;

    ShowAnswerRunnable(FeedSearchActivity activity, boolean animation) {
        this.activity = activity;
        this.animation = animation;
    }

    @Override
    public void run() {
        if (activity.isFinishing()) {
            return;
        }
        if (animation) {
            activity.playShowAnimation();
        } else {
            if (activity.loadingView != null) {
                activity.loadingView.setVisibility(View.GONE);
            }
            activity.updateBottomButtons();
        }
    }
}
