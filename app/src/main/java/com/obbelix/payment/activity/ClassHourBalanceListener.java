/*
 * Handles the class-hour balance reply for ClassHourActivity. A successful reply saves the
 * remaining seconds and free days to preferences. On success, failure and error alike, the
 * activity redraws its hours unless it is finishing.
 */
package com.obbelix.payment.activity;

import com.android.volley.VolleyError;
import com.obbelix.common.http.BeanRequest;
import com.obbelix.common.prefs.PreferenceHelper;
import com.obbelix.payment.model.ScoreAndSecBean;

/**
 * 余额返回后保存剩余课时并刷新页面
 */
class ClassHourBalanceListener implements BeanRequest.Listener<ScoreAndSecBean> {

    private final ClassHourActivity activity;

    ClassHourBalanceListener(ClassHourActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(ScoreAndSecBean bean) {
        if (bean != null && bean.isSuccess()) {
            // Only a successful bean is saved. On a failed or null reply the previously stored
            // values are kept.
            PreferenceHelper.setRemaining(bean.getSecNum(), bean.getFreeDays());
        }
        if (!activity.isFinishing()) {
            activity.refreshHours();
        }
    }

    @Override
    public void onError(VolleyError error) {
        // A network error still triggers refreshHours, with whatever was stored before.
        if (!activity.isFinishing()) {
            activity.refreshHours();
        }
    }
}
