/*
 * Gets the number, name and price of a selected item.
 */
package com.obbelix.common.listener;

/**
 * 网页中选择商品的回调
 */
public interface GoodSelectListener {

    void onGoodSelected(String goodNo, String goodName, float goodPrice);
}
