/*
 * Holds an order number and a payment string; only the order number has a getter.
 */
package com.obbelix.payment.model;

import com.obbelix.common.model.BBObject;

public class LivePayment extends BBObject {
    
    private static final long serialVersionUID = -8048363986942431695L;
    
    private String orderNo; // 订单号
    /** 支付串 */
    private String payStr;

    public String getOrderNo() {
        return orderNo;
    }

}
