/*
 * Adds no fields; it carries only the code and message of BaseModel.
 */
package com.obbelix.live.model;

public class NotificationModel extends BaseModel {

    private static final long serialVersionUID = 1L;

}
