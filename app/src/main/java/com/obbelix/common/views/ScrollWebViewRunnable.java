/*
 * Holds a scroll position (l, t and the previous t) fixed at construction and, when run, passes it
 * to the CommHtmlView's commHtmlViewListener onScroll, if a listener is set.
 */
package com.obbelix.common.views;

/**
 * 页面脚本回报的滚动位置，转到主线程通知
 */
class ScrollWebViewRunnable implements Runnable {

    private final CommHtmlView htmlView;
    private final int l;
    private final int t;
    private final int oldt;

    ScrollWebViewRunnable(CommHtmlView htmlView, int l, int t, int oldt) {
        this.htmlView = htmlView;
        this.l = l;
        this.t = t;
        this.oldt = oldt;
    }

    @Override
    public void run() {
        if (htmlView.commHtmlViewListener != null) {
            htmlView.commHtmlViewListener.onScroll(l, t, oldt);
        }
    }
}
