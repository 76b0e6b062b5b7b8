/*
 * Carries the order number and payment string returned when an order is placed; only the payment
 * string has a getter.
 */
package com.obbelix.paymentmanager.common;

import com.obbelix.common.model.BBObject;

/**
 * @Title: PaymentResponse
 * @Package com.obbelix.paymentmanager.common
 * @Description: 支付宝和微信下单对外的响应实体
 */
public class PaymentResponse extends BBObject {

    private static final long serialVersionUID = -8048363986942431695L;

    /**
     * 订单号
     */
    private String orderNo;

    /**
     * 支付串
     */
    private String payStr;

    /**
     * Returns the payment string as stored, which is null if it was never set.
     */
    public String getPayStr() {
        return payStr;
    }
}
