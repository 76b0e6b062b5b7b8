/*
 * Adds a teacher id to the inherited code and message fields.
 */
package com.obbelix.live.model;

public class TeacherPushModel extends BaseModel {

    private static final long serialVersionUID = 1L;

    int teacherId;


    public int getTeacherId() {
        return teacherId;
    }
}
