/*
 * Public-field refund summary with a status code, a message, and string totals for refundable
 * seconds, refundable amount and unrefundable seconds. Both plan lists start as empty ArrayLists,
 * so they are non-null unless reassigned.
 */
package com.obbelix.payment.model;

import com.obbelix.common.model.BBObject;

import java.util.ArrayList;
import java.util.List;

public class RefundDetail extends BBObject {
    private static final long serialVersionUID = -4022893085240991097L;
    public int statusCode;
    public String msg;
    /** 可退款总秒数 */
    public String refundableTotalNum;
    /** 可退款总金额 */
    public String refundablePrice;
    /** 无法退款的秒数 */
    public String unrefundTotalNum;
    /** 可退款的套餐 */
    public List<RefundItem> refundableList = new ArrayList<RefundItem>();
    /** 不能退款的套餐 */
    public List<RefundItem> unrefundList = new ArrayList<RefundItem>();
}
