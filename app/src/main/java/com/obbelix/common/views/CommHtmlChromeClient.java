/*
 * Watches WebView load progress for the owning CommHtmlView and calls its commHtmlViewListener's
 * onReady, if one is set, whenever progress reaches 100.
 */
package com.obbelix.common.views;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 页面加载完成（进度100）时通知 onReady
 */
class CommHtmlChromeClient extends WebChromeClient {

    private final CommHtmlView htmlView;

    CommHtmlChromeClient(CommHtmlView htmlView) {
        this.htmlView = htmlView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        // Progress reaches 100 once for each completed load, so onReady can fire more than once
        // for the same view.
        if (newProgress == 100 && htmlView.commHtmlViewListener != null) {
            htmlView.commHtmlViewListener.onReady();
        }
    }
}
