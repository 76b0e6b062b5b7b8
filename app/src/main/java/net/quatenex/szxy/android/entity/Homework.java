/*
 * Holds what a homework message needs: the target class and subject, the message text, an SMS
 * signature, and two flags for saving as a template and sending to a group. Plain getters and
 * setters read and write every field with no checks, so any combination, nulls included, can be
 * stored.
 */
package net.quatenex.szxy.android.entity;

import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.clazz.ClazzSubject;

/**
 * 作业.
 */
public class Homework {

    /**
     * Unlike ClassNotice, a homework targets one subject and one class, each null until set.
     */
    private ClazzSubject selectedSubject;

    private Clazz selectedClass;

    /**
     * The signature, template and group fields mirror those of ClassNotice; nothing here validates
     * them.
     */
    private String smsSign;

    /**
     * Both boolean flags start as false, so a new homework neither saves a template nor sends to a
     * group until the setters turn them on.
     */
    private boolean isSaveTemplate;

    /**
     * Starts as null and is stored exactly as given, empty text included.
     */
    private String content;

    private boolean isSendToGroup;

    public ClazzSubject getSelectedSubject() {
        return selectedSubject;
    }

    public void setSelectedSubject(ClazzSubject selectedSubject) {
        this.selectedSubject = selectedSubject;
    }

    public Clazz getSelectedClass() {
        return selectedClass;
    }

    /**
     * The class and subject are set separately, and nothing here checks that the chosen subject
     * belongs to the chosen class.
     */
    public void setSelectedClass(Clazz selectedClass) {
        this.selectedClass = selectedClass;
    }

    public String getSmsSign() {
        return smsSign;
    }

    public void setSmsSign(String smsSign) {
        this.smsSign = smsSign;
    }

    public boolean isSaveTemplate() {
        return isSaveTemplate;
    }

    public void setSaveTemplate(boolean isSaveTemplate) {
        this.isSaveTemplate = isSaveTemplate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSendToGroup() {
        return isSendToGroup;
    }

    public void setSendToGroup(boolean isSendToGroup) {
        this.isSendToGroup = isSendToGroup;
    }
}
