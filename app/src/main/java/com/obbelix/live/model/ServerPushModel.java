/*
 * Adds an integer type and a content string to the inherited code and message fields.
 */
package com.obbelix.live.model;

public class ServerPushModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    int type;

    String content;


    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
