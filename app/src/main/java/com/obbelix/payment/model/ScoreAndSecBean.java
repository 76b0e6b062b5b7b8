/*
 * Holds integer counts and plan data: trial days, vouchers, study coins, seconds, the current and
 * next month goods numbers, the monthly time limit and isOverflow. Getters expose all of these
 * except monthGoodsNo and isOverflow.
 */
package com.obbelix.payment.model;

import com.obbelix.common.model.BBObject;

/**
 * 学币和秒数
 */
public class ScoreAndSecBean extends BBObject {
    
    private static final long serialVersionUID = -3752132125900113210L;
    
    /** 试用的天数 */
    private int freeDays;
    /** 抵扣券 */
    private int ticketNum;
    /** 学币 */
    private int scoreNum;
    /** 秒数 */
    private int secNum;
    
    /** 月套餐 */
    private int monthGoodsNo;
    
    /** 月时间限制 */
    private int monthTimeLimit;
    
    private int isOverflow;
    
    /** 下一次套餐 */
    private int nextMonthGoodsNo;
    
    public int getFreeDays() {
        return freeDays;
    }
    
    public int getTicketNum() {
        return ticketNum;
    }
    
    public int getScoreNum() {
        return scoreNum;
    }
    
    public int getSecNum() {
        return secNum;
    }
    
    public int getMonthTimeLimit() {
        return monthTimeLimit;
    }
    
    /**
     * An int, so it reads 0 when it was never set.
     */
    public int getNextMonthGoodsNo() {
        return nextMonthGoodsNo;
    }
    
}
