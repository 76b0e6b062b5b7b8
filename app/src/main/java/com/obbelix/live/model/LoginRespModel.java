/*
 * Adds a numeric session id and a room id string to the inherited code and message fields.
 */
package com.obbelix.live.model;

public class LoginRespModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    int sessionId;

    String roomId;


    public int getSessionId() {
        return sessionId;
    }

    public String getRoomId() {
        return roomId;
    }
}
