/*
 * Holds one server push message: its text, a status code, an auto-cancel value, a dispensing time
 * limit and optional reward details for waiting, all read through getters without setters.
 */
package com.obbelix.live.model;

import com.obbelix.common.model.BBObject;

import java.io.Serializable;

public class ServerPushMessageModel extends BBObject {
    private static final long serialVersionUID = 1195019202023872449L;
    String msg;
    int orderAutoCancel;
    RewardInfo rewardForWait;
    int statusCode;
    int maxDispenseTime;

    /**
     * Returns the same rewardForWait field as getRewardForWait, so the two getters are
     * interchangeable.
     */
    public RewardInfo getRewardInfo() {
        return rewardForWait;
    }

    public int getMaxDispenseTime() {
        return maxDispenseTime;
    }

    public RewardInfo getRewardForWait() {
        return rewardForWait;
    }

    /**
     * Overrides the BBObject accessor, so callers holding the base type get this model's msg;
     * getStatusCode does the same for statusCode.
     */
    @Override
    public String getMsg() {
        return msg;
    }

    public int getOrderAutoCancel() {
        return orderAutoCancel;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    /**
     * A non-static inner class, so each instance is bound to an enclosing ServerPushMessageModel.
     */
    public class RewardInfo implements Serializable{
        private static final long serialVersionUID = 6436730388448977460L;
        int ticketExpire;
        String popupTitle;
        String popupContent;
        String popupButton;
        int score;
        int available;
        int popupTime;

        public int getPopupTime() {
            return popupTime;
        }

        public String getPopupTitle() {
            return popupTitle;
        }

        public String getPopupContent() {
            return popupContent;
        }

        public String getPopupButton() {
            return popupButton;
        }
    }

}
