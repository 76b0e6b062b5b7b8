/*
 * Stand-in for the payment manager SDK (Alipay / WeChat Pay bridge, not served by a registry):
 * PayInfo, the order fields handed to PayTask.
 */
package com.obbelix.paymentmanager.common;

public class PayInfo {

    /** 商品编号 */
    public String productId;

    /** 支付方式编号 */
    public String payId;

    /** 支付渠道编号 */
    public String channelId;
}
