/*
 * Carries a teacher id and an order id alongside the code and message fields inherited from
 * BaseModel.
 */
package com.obbelix.live.model;

public class AssignOrderNotifyModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    int teacherId;

    String orderId;


    public int getTeacherId() {
        return teacherId;
    }

    public String getOrderId() {
        return orderId;
    }
}
