/*
 * Holds one course item offered for purchase: goods number, name, current and original price,
 * description and a day count. Only goods number, name and price have getters and setters here.
 */
package com.obbelix.payment.model;

import com.obbelix.common.model.BBObject;

/**
 * 购买课程的商品列表项bean
 */
public class BuyClassListItemBean extends BBObject {
    
    private static final long serialVersionUID = 7196797807293307835L;
    
    /** 购买课程类型 */
    private String goodsNo;
    /** 购买课程名称 */
    private String name;
    /** 购买课程的价格 */
    private float price;
    /** 原价 */
    private float originalPrice;
    /** 描述 */
    private String description;
    /** 天数 */
    private int days;
    
    public String getGoodsNo() {
        return goodsNo;
    }
    
    public void setGoodsNo(String goodsNo) {
        this.goodsNo = goodsNo;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    /**
     * Price is a float, so a value such as 0.1 is held only approximately; round it before showing
     * or comparing it.
     */
    public float getPrice() {
        return price;
    }
    
    public void setPrice(float price) {
        this.price = price;
    }
}
