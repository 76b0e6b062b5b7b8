/*
 * Runs when the no-result loading animation finishes and refreshes the activity's bottom buttons.
 * It skips this when the activity is finishing or has no feed detail yet.
 */
package com.obbelix.search.activity;

import com.obbelix.common.views.FeedLoadingView;

/**
 * 无结果动画播完后显示底部按钮
 */
class LoseListener implements FeedLoadingView.OnLoadingFinishedListener {

    private final FeedSearchActivity activity;

    LoseListener(FeedSearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFinished() {
        if (!activity.isFinishing() && activity.feedDetail != null) {
            activity.updateBottomButtons();
        }
    }
}
