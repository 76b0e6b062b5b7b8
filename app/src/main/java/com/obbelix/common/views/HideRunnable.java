/*
 * A Runnable that, when run, calls onFinished on the given OnLoadingFinishedListener; with a null
 * listener it does nothing.
 */
package com.obbelix.common.views;

/**
 * 帧动画播完一轮后通知监听者
 */
class HideRunnable implements Runnable {

    private final FeedLoadingView view;
    private final FeedLoadingView.OnLoadingFinishedListener listener;

    HideRunnable(FeedLoadingView view, FeedLoadingView.OnLoadingFinishedListener listener) {
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (listener != null) {
            listener.onFinished();
        }
    }
}
