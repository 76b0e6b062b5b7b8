/*
 * Receives custom-scheme URIs raised inside the purchase page's CommHtmlView for a
 * BuyClassFragment and does nothing with them, so such links lead nowhere.
 */
package com.obbelix.payment.activity;

import android.net.Uri;

import com.obbelix.common.views.CommHtmlView;

/**
 * 购买页内的自定义schema：当前页面没有需要处理的跳转，仅忽略
 */
class BuyClassSchemaListener implements CommHtmlView.OnSchemaListener {

    private final BuyClassFragment fragment;

    BuyClassSchemaListener(BuyClassFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSchema(Uri uri) {
    }
}
