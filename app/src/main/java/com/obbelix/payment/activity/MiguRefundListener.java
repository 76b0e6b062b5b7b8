/*
 * Handles the unsubscribe reply for MiguMonthOrderActivity. Success shows a confirmation toast and
 * closes the page. A rejected reply shows the server message. A null reply or request error shows
 * a generic network message.
 */
package com.obbelix.payment.activity;

import com.android.volley.VolleyError;
import com.obbelix.common.http.BeanRequest;
import com.obbelix.common.utils.DensityUtils;
import com.obbelix.payment.model.LivePayment;

class MiguRefundListener implements BeanRequest.Listener<LivePayment> {

    private final MiguMonthOrderActivity activity;

    MiguRefundListener(MiguMonthOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(LivePayment bean) {
        if (bean != null && bean.isSuccess()) {
            DensityUtils.showToast(activity, "退订成功");
            // The toast is shown before finish, and the page closes only on success.
            activity.finish();
        } else {
            DensityUtils.showToast(activity, bean == null ? "网络异常" : bean.getMsg());
        }
    }

    @Override
    public void onError(VolleyError error) {
        DensityUtils.showToast(activity, "网络异常");
    }
}
