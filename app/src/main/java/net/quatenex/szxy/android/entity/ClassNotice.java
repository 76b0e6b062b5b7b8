/*
 * Carries what a class notice needs: the target classes and grades, the message content, a
 * signature and two flags. Each is held by a plain getter and setter pair, with no checks or
 * defaults.
 */
package net.quatenex.szxy.android.entity;

import java.util.List;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.clazz.ClazzGrade;

/**
 * 班级通知.
 */
public class ClassNotice {

    /**
     * Classes and grades the notice goes to; both lists stay null until set.
     */
    private List<Clazz> selectedClassList;

    private List<ClazzGrade> selectedGradeList;

    /**
     * The signature, template flag and group flag are plain carriers; nothing here checks or
     * combines them.
     */
    private String smsSign;

    private boolean isSaveTemplate;

    /**
     * Content is stored exactly as given, so null and empty strings are kept unchanged.
     */
    private String content;

    private boolean isSendToGroup;

    /**
     * Returns the stored list reference itself, so changes a caller makes through it show up in
     * this notice.
     */
    public List<Clazz> getSelectedClassList() {
        return selectedClassList;
    }

    public void setSelectedClassList(List<Clazz> selectedClassList) {
        this.selectedClassList = selectedClassList;
    }

    public List<ClazzGrade> getSelectedGradeList() {
        return selectedGradeList;
    }

    public void setSelectedGradeList(List<ClazzGrade> selectedGradeList) {
        this.selectedGradeList = selectedGradeList;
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

    /**
     * The boolean setters drop the "is" prefix of the field name, following JavaBean naming for
     * boolean properties.
     */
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
