/*
 * Adds an integer cancel type to the inherited code and message fields.
 */
package com.obbelix.live.model;

public class TcCancelOrderNotifyModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    int cancelType;


    public int getCancelType() {
        return cancelType;
    }
}
