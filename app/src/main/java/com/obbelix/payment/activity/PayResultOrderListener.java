/*
 * Passes a successful order lookup to BuyClassPayResultActivity.updateResultView. Rejected or null
 * replies and request errors only show a toast, so the result view keeps its previous content.
 */
package com.obbelix.payment.activity;

import com.android.volley.VolleyError;
import com.obbelix.common.http.BeanRequest;
import com.obbelix.common.utils.DensityUtils;
import com.obbelix.payment.model.RechargeOrderInfo;

class PayResultOrderListener implements BeanRequest.Listener<RechargeOrderInfo> {

    private final BuyClassPayResultActivity activity;

    PayResultOrderListener(BuyClassPayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(RechargeOrderInfo bean) {
        if (bean != null && bean.isSuccess()) {
            // The fourth argument is getSecNum() divided by 60, so 3600 is passed on as 60.
            activity.updateResultView(bean.getGoodsType(), bean.getGoodsName(), bean.getGoodsPrice(),
                    bean.getSecNum() / 60, bean.getDays());
        } else {
            DensityUtils.showToast(activity, bean == null ? "网络异常" : bean.getMsg());
        }
    }

    @Override
    public void onError(VolleyError error) {
        DensityUtils.showToast(activity, "网络异常");
    }
}
