/*
 * Adds an order id string to the inherited code and message fields.
 */
package com.obbelix.live.model;

public class OrderRespModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    String orderId;


    public String getOrderId() {
        return orderId;
    }
}
