/*
 * Stand-in for the payment manager SDK (Alipay / WeChat Pay bridge, not served by a registry):
 * PayResultEvent, posted on the default EventBus when a payment ends.
 */
package com.obbelix.paymentmanager.common;

public class PayResultEvent {

    private final PaymentResultStatus status;

    public PayResultEvent(PaymentResultStatus status) {
        this.status = status;
    }

    public PaymentResultStatus getStatus() {
        return status;
    }
}
