/*
 * Long-click listener that returns true for every view, marking the event handled so no default
 * long-press action follows.
 */
package com.obbelix.search.activity;

import android.view.View;

/**
 * 答案页长按：吃掉事件，不弹出 WebView 的文字选择
 */
class AnswerLongClickListener implements View.OnLongClickListener {

    private final FeedSearchFragment fragment;

    AnswerLongClickListener(FeedSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onLongClick(View v) {
        return true;
    }
}
