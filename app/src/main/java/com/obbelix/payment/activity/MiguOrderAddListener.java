/*
 * Handles the order-creation reply for MiguMonthOrderActivity. On success it moves to the
 * pay-result page; otherwise it shows the server's message, or a network message for a null reply
 * or a request error.
 */
package com.obbelix.payment.activity;

import android.content.Intent;

import com.android.volley.VolleyError;
import com.obbelix.common.http.BeanRequest;
import com.obbelix.common.utils.DensityUtils;
import com.obbelix.payment.model.LivePayment;

/**
 * 下单成功后进入支付结果页（按订单号查询结果）
 */
class MiguOrderAddListener implements BeanRequest.Listener<LivePayment> {

    private final MiguMonthOrderActivity activity;

    MiguOrderAddListener(MiguMonthOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(LivePayment bean) {
        if (bean != null && bean.isSuccess()) {
            Intent intent = new Intent(activity, BuyClassPayResultActivity.class);
            // The order number is the only data handed to the result page.
            intent.putExtra("order_id", bean.getOrderNo());
            activity.startActivity(intent);
            // Finishing here takes the order page off the back stack, so going back from the
            // result page does not return to it.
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
