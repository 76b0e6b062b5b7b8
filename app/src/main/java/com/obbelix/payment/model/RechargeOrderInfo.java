/*
 * Read-only recharge order data: goods type, name and price, a time limit, and day and second
 * counts. Getters expose all of these except the time limit.
 */
package com.obbelix.payment.model;

import com.obbelix.common.model.BBObject;

/**
 * 充值的订单数据
 */
public class RechargeOrderInfo extends BBObject {

	private static final long serialVersionUID = -1941339711150716723L;
	 /** 商品类型 */
    private int goodsType;
    /** 商品名称 */
    private String goodsName;
    /** 商品价格 */
    private float goodsPrice;
    /** 时间限制 */
    private int timeLimit;
    /** 天数 */
    private int days;
    /** 秒数 */
    private int secNum;
    
    public int getGoodsType() {
        return goodsType;
    }
    
    public String getGoodsName() {
        return goodsName;
    }
    
    /**
     * Float price, so a value such as 0.1 is held only approximately; round it before showing it.
     */
    public float getGoodsPrice() {
        return goodsPrice;
    }
    
    /**
     * An int, so it cannot hold a count above Integer.MAX_VALUE.
     */
    public int getSecNum() {
        return secNum;
    }

    public int getDays() {
        return days;
    }
}
