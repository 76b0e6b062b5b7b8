/*
 * Response model exposing only a user id, plus the status code and message inherited from
 * BBObject.
 */
package com.obbelix.common.model;

public class UserInfo extends BBObject {

    private String uid;

    public String getUid() {
        return uid;
    }
}
