/*
 * Public-field row for a refund plan list, with group flags and a title beside seconds, creation
 * time, consumption status, pay type and a refundable flag.
 */
package com.obbelix.payment.model;

import com.obbelix.common.model.BBObject;

public class RefundItem extends BBObject {
    private static final long serialVersionUID = -4594406808970181579L;
    public boolean isgroup;
    public boolean isfirstGroup;
    public String grouptitle;
    /**
     * Seconds are stored as a String, so parse them before doing arithmetic.
     */
    public String secNum;
    /** 创建时间 */
    public String createTime;
    /** 消费状态 */
    public String status;
    /** 支付方式 */
    public String payType;
    /** 是否可以退款 */
    public boolean canRefund;
}
