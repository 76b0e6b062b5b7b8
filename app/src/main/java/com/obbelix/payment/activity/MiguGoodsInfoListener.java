/*
 * Fills MiguMonthOrderActivity's goods name, price and description from a goods-info reply. A
 * rejected reply shows the server message as a toast. A null reply or a failed request shows a
 * network-error toast.
 */
package com.obbelix.payment.activity;

import com.android.volley.VolleyError;
import com.obbelix.common.http.BeanRequest;
import com.obbelix.common.utils.DensityUtils;
import com.obbelix.payment.model.GoodsInfo;

import java.text.DecimalFormat;

class MiguGoodsInfoListener implements BeanRequest.Listener<GoodsInfo> {

    private final MiguMonthOrderActivity activity;

    MiguGoodsInfoListener(MiguMonthOrderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(GoodsInfo bean) {
        if (bean != null && bean.isSuccess()) {
            activity.goodsNameText.setText(bean.getName());
            // The price is in cents. 1990 / 100.0 = 19.9, formatted "19.90" plus the yuan sign.
            // The pattern always keeps two decimals and at least one integer digit, so 5 gives
            // "0.05".
            activity.goodsPriceText.setText(new DecimalFormat("#####0.00").format(bean.getPrice() / 100.0) + "元");
            activity.goodsDescText.setText(bean.getMark());
        } else {
            DensityUtils.showToast(activity, bean == null ? "网络异常" : bean.getMsg());
        }
    }

    @Override
    public void onError(VolleyError error) {
        DensityUtils.showToast(activity, "网络异常");
    }
}
