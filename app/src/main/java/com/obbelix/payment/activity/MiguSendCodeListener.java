/*
 * Starts the activity's verification-code countdown only after the server confirms the code was
 * sent. A rejected reply shows the server's message, and a null reply or request error shows a
 * network message, so no countdown starts on failure.
 */
package com.obbelix.payment.activity;

import com.android.volley.VolleyError;
import com.obbelix.common.http.BeanRequest;
import com.obbelix.common.model.BBObject;
import com.obbelix.common.utils.DensityUtils;

class MiguSendCodeListener implements BeanRequest.Listener<BBObject> {

    private final MiguMonthOrderActivity activity;

    MiguSendCodeListener(MiguMonthOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(BBObject bean) {
        if (bean != null && bean.isSuccess()) {
            activity.startCountdown();
        } else {
            DensityUtils.showToast(activity, bean == null ? "网络异常" : bean.getMsg());
        }
    }

    @Override
    public void onError(VolleyError error) {
        DensityUtils.showToast(activity, "网络异常");
    }
}
