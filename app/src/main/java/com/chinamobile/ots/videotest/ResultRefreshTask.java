package com.chinamobile.ots.videotest;

import java.util.TimerTask;

// Posts the result list refresh to the fragment's main thread handler
class ResultRefreshTask extends TimerTask {
    final WebViewSummaryResultActivity fragment;

    ResultRefreshTask(final WebViewSummaryResultActivity paramFragment) {
        fragment = paramFragment;
    }

    @Override
    public void run() {
        // This runs on the Timer thread, so the list update is handed to the fragment's
        // main-thread handler.
        fragment.handler.post(new ResultRefreshRunnable(this));
    }
}
