/*
 * Reacts to the user-info callback for the BuyClassActivity it holds. The loading view is hidden
 * before either branch runs.
 */
package com.obbelix.payment.activity;

import com.obbelix.common.AppContextHolder;
import com.obbelix.common.utils.DensityUtils;

/**
 * 用户信息返回后：有购买页地址则初始化页面，否则提示并关闭
 */
class BuyClassCallback implements AppContextHolder.UserInfoCallback {

    private final BuyClassActivity activity;

    BuyClassCallback(BuyClassActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(boolean success) {
        // Once the activity is finishing, its views and page setup are left alone.
        if (activity.isFinishing()) {
            return;
        }
        activity.loadingView.hideLoading(true);
        // Both conditions must hold. A successful fetch that still lacks payment info ends in the
        // toast and finish.
        if (success && activity.hasPaymentInfo()) {
            activity.setupViews();
        } else {
            // The toast uses the application context because the activity is closed on the next
            // line.
            DensityUtils.showToast(activity.getApplicationContext(), "获取购买信息失败");
            activity.finish();
        }
    }
}
