/*
 * Click handler on the pay-result page that simply finishes BuyClassPayResultActivity, returning
 * to whatever screen is below it.
 */
package com.obbelix.payment.activity;

import android.view.View;

class PayResultDoneClickListener implements View.OnClickListener {

    private final BuyClassPayResultActivity activity;

    PayResultDoneClickListener(BuyClassPayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
