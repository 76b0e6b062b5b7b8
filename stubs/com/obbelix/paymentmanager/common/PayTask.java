/*
 * Stand-in for the payment manager SDK (Alipay / WeChat Pay bridge, not served by a registry):
 * PayTask. No payment channel exists here, so pay() never charges anything and always ends
 * unpaid: it posts PayResultEvent(FAILED) on the default EventBus, unless a test has set
 * another answer with setNextResult (test use only).
 */
package com.obbelix.paymentmanager.common;

import android.content.Context;

import de.greenrobot.event.EventBus;

public class PayTask {

    private static PaymentResultStatus nextResult = null;

    private final Context context;
    private final String channel;
    private PayInfo payInfo;

    public PayTask(Context context, String channel) {
        this.context = context;
        this.channel = channel;
    }

    public void setPayInfo(PayInfo payInfo) {
        this.payInfo = payInfo;
    }

    public void pay() {
        PaymentResultStatus status = nextResult == null ? PaymentResultStatus.FAILED : nextResult;
        nextResult = null;
        EventBus.getDefault().post(new PayResultEvent(status));
    }

    /**
     * Test hook: the answer of the next pay() call only.
     */
    public static void setNextResult(PaymentResultStatus status) {
        nextResult = status;
    }
}
