package com.obbelix.paymentmanager.common;

/**
 * @Title: PaymentResultStatus
 * @Package com.obbelix.paymentmanager.common
 * @Description: 支付宝/微信的支付结果
 */
public enum PaymentResultStatus {
    /**
     * Reordering these constants changes their ordinal() values, which breaks anything stored by
     * ordinal.
     */
    SUCCESS, FAILED, CANCELLED
}
