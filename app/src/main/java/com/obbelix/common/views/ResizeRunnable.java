/*
 * A Runnable that, when run, asks the CommHtmlView for a new layout pass so its content is
 * measured again.
 */
package com.obbelix.common.views;

/**
 * 内容高度变化后重新测量
 */
class ResizeRunnable implements Runnable {

    private final CommHtmlView htmlView;

    ResizeRunnable(CommHtmlView htmlView) {
        this.htmlView = htmlView;
    }

    @Override
    public void run() {
        htmlView.requestLayout();
    }
}
