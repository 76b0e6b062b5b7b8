/*
 * Full-screen WebView page. The view is built in code and set as the content view, the optional
 * web_title extra sets the activity title, and web_url is loaded when present. Back walks the
 * WebView history before leaving. onDestroy hides and destroys the WebView before the base class
 * closes dialogs.
 */
package com.obbelix.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obbelix.sdk.R;

/**
 * 通用网页页面（extras: web_url, web_title, web_hide_title）
 */
public class CommWebActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        webView = new WebView(this);
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        String title = intent.getStringExtra("web_title");
        if (title != null) {
            setTitle(title);
        }
        String url = intent.getStringExtra("web_url");
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // While history exists, back goes to the previous page; otherwise the activity closes as
        // normal.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webView.destroy();
        }
        super.onDestroy();
    }
}
