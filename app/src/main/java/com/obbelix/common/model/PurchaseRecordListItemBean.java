/*
 * Purchase record keeping its amounts and creation time as strings, with public days and status
 * fields; status starts at 0.
 */
package com.obbelix.common.model;

import android.text.TextUtils;

public class PurchaseRecordListItemBean extends BBObject {
    private static final long serialVersionUID = -2759228207019892883L;

    private String amount;
    private String refundFailAmount;
    private String balance;
    private String createTime;

    public int days;
    public int status = 0;

    public String getAmount() {
        return amount;
    }

    public String getCreateTime() {
        return createTime;
    }

    /**
     * Parses refundFailAmount as a base-10 int and falls back to 0 when it is null, empty or not a
     * valid int, so "12" gives 12, while "12.5", "abc" or "99999999999" give 0.
     */
    public int getRefundFailAmountInt() {
        int value = 0;
        if(!TextUtils.isEmpty(refundFailAmount)) {
            try {
                value = Integer.parseInt(refundFailAmount);
            }
            catch(NumberFormatException e) {

            }
        }
        return value;
    }
}
