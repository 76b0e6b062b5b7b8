/*
 * Read-only goods record exposing a name, a float price and a mark string; the class has no
 * setters.
 */
package com.obbelix.payment.model;

import com.obbelix.common.model.BBObject;

/**
 * 商品信息实体
 */
public class GoodsInfo extends BBObject {
    private static final long serialVersionUID = -2051668290100618875L;
    /** 商品名称 */
    private String name;
    /** 商品价格 */
    private float price;
    /** 标识 */
    private String mark;

    public String getName() {
        return name;
    }

    /**
     * Float price, so compare it with a tolerance rather than with ==.
     */
    public float getPrice() {
        return price;
    }

    public String getMark() {
        return mark;
    }
}
