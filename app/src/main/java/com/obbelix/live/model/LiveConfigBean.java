/*
 * Carries order configuration flags and balance figures as read-only fields, and renders itself as
 * JSON through toString.
 */
package com.obbelix.live.model;

import com.obbelix.common.json.JSon;
import com.obbelix.common.model.BBObject;

public class LiveConfigBean extends BBObject {
    private static final long serialVersionUID = 1986839981430885678L;

    /**
     * 是否首次下单
     */
    private boolean isFirstOrder;

    /**
     * 时候显示下一单按钮
     */
    private boolean isOpenNextOrder;

    private boolean isOpen;

    private int balance;

    private int availableBalance;

    /**
     * Has a getter, like most fields here, but score and isFirstFree do not.
     */
    private boolean isBanned;//是否被禁

    private boolean isHint;

    private int balanceType;

    private String firstOrderUrl;

    private boolean isFirstFree;

    private int score;

    public boolean isFirstOrder() {
        return isFirstOrder;
    }

    public boolean isOpenNextOrder() {
        return isOpenNextOrder;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public int getBalance() {
        return balance;
    }

    public int getAvailableBalance() {
        return availableBalance;
    }

    public boolean isBanned() {
        return isBanned;
    }

    public boolean isHint() {
        return isHint;
    }

    public int getBalanceType() {
        return balanceType;
    }

    public String getFirstOrderUrl() {
        return firstOrderUrl;
    }

    @Override
    public String toString() {
        // Serializes through JSon. If that throws, the stack trace is printed and toString returns
        // null instead of a string, so callers that log or concatenate the result may see "null".
        String jData = null;
        try {
            jData = JSon.getInstance().toJSONString(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jData;
    }

}
