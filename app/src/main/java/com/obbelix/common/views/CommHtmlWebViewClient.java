/*
 * Takes over every link navigation in the CommHtmlView's WebView. It first reports the URL to
 * overrideUrlListener, then opens http and https links through the view's openInBrowser and hands
 * other schemes to schemaListener. Page-finished events go on to pageFinishedListener.
 */
package com.obbelix.common.views;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 链接点击：http(s) 在内置浏览页打开，其它 scheme 交给 OnSchemaListener
 */
class CommHtmlWebViewClient extends WebViewClient {

    private final CommHtmlView htmlView;

    CommHtmlWebViewClient(CommHtmlView htmlView) {
        this.htmlView = htmlView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (htmlView.overrideUrlListener != null) {
            htmlView.overrideUrlListener.onOverrideUrl(url);
        }
        Uri uri = Uri.parse(url);
        // A URL without a scheme gives null here; equalsIgnoreCase then returns false and the URL
        // takes the schema listener branch.
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            htmlView.openInBrowser(url);
        } else if (htmlView.schemaListener != null) {
            htmlView.schemaListener.onSchema(uri);
        }
        // Returning true stops the WebView from loading the URL itself in every case, even when no
        // schema listener handles it.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (htmlView.pageFinishedListener != null) {
            htmlView.pageFinishedListener.onPageFinished(url);
        }
    }
}
