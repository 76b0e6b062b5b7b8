/*
 * Shows one of two web pages in a WebView, chosen by the int extra url_type: 1 gives the recharge
 * agreement, 2 gives the coupon rules, and any other value loads nothing. onCreate calls initViews
 * before initWebView, and that order is required because initWebView uses the webView field that
 * initViews assigns. Page-finished and load-error events are posted to handler as messages 0x01
 * and 0x02. The loading view's reload action loads the same page type again.
 */
package com.obbelix.payment.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obbelix.common.activity.BaseActivity;
import com.obbelix.common.config.UrlConfig;
import com.obbelix.common.views.BeatLoadingView;
import com.obbelix.sdk.R;

/**
 * 用户充值协议及卡券规则页面
 */
public class UserProtocolActivity extends BaseActivity implements BeatLoadingView.OnReloadListener {
    /**
     * Both URLs are built once, when the class loads, from the web base URL in UrlConfig.
     */
    private static final String rechargeAgreementUrl = UrlConfig.getWebBaseUrl()
            + "migu/recharge-agreement.html";
    private static final String couponRulesUrl = UrlConfig.getWebBaseUrl()
            + "h5/rules-of-coupons.html";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_protocol);
        initViews();
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        /**
         *  设置WebView属性
         */
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // This second call overrides the earlier true, so the app cache ends up disabled, and
        // LOAD_NO_CACHE sends every load to the network.
        settings.setAppCacheEnabled(false);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            // Every link the page follows is loaded in this same WebView, and returning true stops
            // the system from handling it.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                /**
                 * 拦截URL
                 */
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                /**
                 * 页面加载结束
                 */
                super.onPageFinished(view, url);
                // Message 0x01 tells handler that a page has finished loading.
                handler.sendEmptyMessage(0x01);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Load errors are reported to handler as message 0x02.
                handler.sendEmptyMessage(0x02);
            }

        });
        // A missing extra defaults to 1, the recharge agreement.
        urlType = getIntent().getIntExtra("url_type", 1);
        loadUrlByType(urlType);
    }

    /**
     * 根据type参数,进行不同URL加载
     */
    private void loadUrlByType(int urlType) {
        // The loading view is hidden as soon as loadUrl starts rather than when the page finishes.
        // Unknown types leave the title and the WebView unchanged.
        switch (urlType) {
            case 1:
                titleBar.setTitleBarText(getResources().getString(R.string.activity_title_user_protocol));
                webView.loadUrl(rechargeAgreementUrl);
                webView.setVisibility(View.VISIBLE);
                loadingView.hideLoading(true);
                break;
            case 2:
                titleBar.setTitleBarText(COUPON_RULE_TITLE);
                webView.loadUrl(couponRulesUrl);
                webView.setVisibility(View.VISIBLE);
                loadingView.hideLoading(true);
                break;
            default:
                break;
        }
    }



    /**
     * Created when the activity is constructed, before onCreate, so it already exists when the
     * WebView callbacks send messages.
     */
    Handler handler = new UserProtocolHandler(this);


    WebView webView;
    BeatLoadingView loadingView;

    /**
     * Kept so that onReload reloads the same page as the first load.
     */
    private int urlType;
    private static final String COUPON_RULE_TITLE = "卡券规则";

    private void initViews() {
        webView =(WebView)findViewById(R.id.user_protocol_webView);
        loadingView = (BeatLoadingView)findViewById(R.id.user_protocol_loading);
        loadingView.setContentText(getString(R.string.pull_to_refresh_refreshing_label));
        loadingView.setOnReloadListener(this);
    }

    @Override
    public void onReload() {
        loadUrlByType(urlType);
    }
}
