/*
 * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
 * creates it.
 */
package com.obbelix.search.activity;

import android.os.Handler;

/**
 * 详情页的主线程Handler，仅用于延时投递 ShowAnswerRunnable
 */
class ResultHandler extends Handler {

    private final FeedSearchActivity activity;

    ResultHandler(FeedSearchActivity activity) {
        this.activity = activity;
    }
}
