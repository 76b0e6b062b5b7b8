/*
 * Serializable grouping of Verify records under one class id and class name, with the list stored
 * exactly as passed to the setter.
 */
package net.quatenex.szxy.android.entity.verify;

import java.io.Serializable;
import java.util.List;

public class VerifyDto implements Serializable {

    private static final long serialVersionUID = -3931334821401878566L;

    private String classId;

    private String className;

    private List<Verify> verifyList;

    /**
     * classId has a setter but no getter in this class, so outside code can write it but not read
     * it back.
     */
    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public List<Verify> getVerifyList() {
        return verifyList;
    }

    public void setVerifyList(List<Verify> verifyList) {
        this.verifyList = verifyList;
    }

}
