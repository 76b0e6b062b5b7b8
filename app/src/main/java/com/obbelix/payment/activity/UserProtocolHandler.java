/*
 * Handler that switches UserProtocolActivity between a shown web view and a failed-load state. It
 * acts on message codes 0x01 and 0x02 and ignores any other code.
 */
package com.obbelix.payment.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * 0x01 页面加载完成，0x02 加载失败
 */
class UserProtocolHandler extends Handler {

    private final UserProtocolActivity activity;

    UserProtocolHandler(UserProtocolActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Every message is dropped while either view is null, so nothing touches views that are
        // not yet set.
        if (activity.loadingView == null || activity.webView == null) {
            return;
        }
        if (msg.what == 0x01) {
            activity.loadingView.hideLoading(true);
            activity.webView.setVisibility(View.VISIBLE);
        } else if (msg.what == 0x02) {
            activity.loadingView.hideLoading(false);
            activity.webView.setVisibility(View.GONE);
        }
    }
}
