/*
 * Holds one question order's submission fields and billing figures, and derives the live-session
 * clock from liveStartTime. One constructor fills the image fields fid and imgUrl; the other fills
 * aid and leaves that pair null. LiveMediaControl reads whichever pair matches the call:
 * submitImgQuestion uses fid and imgUrl, submitTextQuestion uses aid. Once setLiveStartTime is
 * called, getElapsedTime formats the time since the start and getRemainingBalance subtracts that
 * time from availableBalance. getHintText builds a warning string around a remaining-seconds
 * value.
 */
package com.obbelix.live.model;

import com.obbelix.common.utils.TimeUtil;

import java.io.Serializable;

public class OrderInfo implements Serializable {

    private static final long serialVersionUID = 2079291126090710621L;

    private int src;

    private String fid;

    private String imgUrl;

    private String aid;

    private boolean firstOrder;

    /**
     * Stays 0 until setLiveStartTime is called. Until then, both time methods measure from 0
     * rather than from the session start.
     */
    private long liveStartTime;

    private int balance;

    private int availableBalance;

    private int balanceType;

    public final static int BALANCE_LIMIT_TIME = 2 * 60;

    public OrderInfo(int src, String fid, String imgUrl, boolean isFirstOrder, int balance, int availableBalance, int balanceType) {
        this.src = src;
        this.fid = fid;
        this.imgUrl = imgUrl;
        aid = null;
        this.firstOrder = isFirstOrder;
        this.balance = balance;
        this.availableBalance = availableBalance;
        this.balanceType = balanceType;
    }

    public OrderInfo(int src, String aid, boolean isFirstOrder, int balance, int availableBalance, int balanceType) {
        this.src = src;
        this.fid = null;
        this.imgUrl = null;
        this.aid = aid;
        this.firstOrder = isFirstOrder;
        this.balance = balance;
        this.availableBalance = availableBalance;
        this.balanceType = balanceType;
    }

    public void setLiveStartTime(long liveStartTime) {
        this.liveStartTime = liveStartTime;
    }

    public String getElapsedTime() {
        long millTime = TimeUtil.currentTimeMillis() - liveStartTime;
        // Whole seconds are split into minutes and leftover seconds, each zero-padded below 10.
        // For example, 125,000 ms gives 125 s, then 2 min 5 s, formatted as "02:05". Minutes are
        // not wrapped into hours, so 75 minutes appears as "75:00".
        long seconds = millTime / 1000;
        long minutes = seconds / 60;
        seconds = seconds % 60;

        StringBuffer sBuffer = new StringBuffer();

        sBuffer.append(minutes < 10 ? "0" + minutes : minutes).append(":")
                .append(seconds < 10 ? "0" + seconds : seconds);

        return sBuffer.toString();
    }

    /**
     * 课时余额
     *
     * @return 单位: 秒
     */
    public long getRemainingBalance() {
        // availableBalance is treated as seconds, and the elapsed milliseconds are truncated to
        // whole seconds. With 300 available and 120,500 ms elapsed, the result is 300 - 120 = 180.
        // The value goes negative once the elapsed time passes the balance.
        long remainingBalance = availableBalance - ((TimeUtil.currentTimeMillis() - liveStartTime) / 1000);
        return remainingBalance;
    }

    public String getHintText(long remainSec) {

        String msg = null;
        // balanceType values 1, 2 and 3 each get their own expiry wording. Any other value,
        // including 0, falls to the default text, which ends with the automatic-disconnect
        // wording. remainSec is inserted exactly as given, with no clamping.
        switch (balanceType) {
            case 1:
                msg = new StringBuffer().append("你的包月即将到期，答疑将在")
                        .append(remainSec).append("秒后断开").toString();
                break;
            case 2:
                msg = new StringBuffer().append("你的限时卡即将到期，答疑将在")
                        .append(remainSec).append("秒后断开").toString();
                break;
            case 3:
                msg = new StringBuffer().append("课时不足啦，答疑将在").append(remainSec)
                        .append("秒后断开").toString();
                break;
            default:
                msg = new StringBuffer().append("让眼睛休息会，答疑将在")
                        .append(remainSec).append("秒后自动断开").toString();
                break;
        }

        return msg;
    }

    public int getSrc() {
        return src;
    }

    public String getFid() {
        return fid;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getAid() {
        return aid;
    }

    public boolean isFirstOrder() {
        return firstOrder;
    }


    public int getBalanceType() {
        return balanceType;
    }

}
