/*
 * Serializable bean for one homework message. It holds school, class, subject and sender ids, the
 * text content and title, a voice clip link with its length, a picture link, the sender name and
 * several dates. Dates are kept as Date values, and the completion date is also held as a separate
 * string, but nothing here keeps completeDate and completeDateString in step.
 */
package net.quatenex.szxy.android.entity.message;

import java.io.Serializable;
import java.util.Date;

public class MsgHomework implements Serializable {

    private static final long serialVersionUID = -2645522912507364229L;

    private String schoolId;
    private String classId;
    private String subjectId;
    private String fromUserId;
    private String content;
    private String title;// 作业的标题
    private String voiceUrl;
    /**
     * An int that defaults to 0 when no voice clip is set.
     */
    private int voiceLength;
    private String picUrl; // 作业照片

    private String sender;
    private Date sendTime;
    private Date creationTime;
    private Date completeDate;
    private String completeDateString;
    private String messageId;
    private boolean isSavePersonalTemplate;
    private int type;
    private String picTip;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVoiceUrl() {
        return voiceUrl;
    }

    public void setVoiceUrl(String voiceUrl) {
        this.voiceUrl = voiceUrl;
    }

    public int getVoiceLength() {
        return voiceLength;
    }

    public void setVoiceLength(int voiceLength) {
        this.voiceLength = voiceLength;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    /**
     * Returns the stored Date itself, so a caller that changes it changes this object.
     */
    public Date getSendTime() {
        return sendTime;
    }

    public void setSendTime(Date sendTime) {
        this.sendTime = sendTime;
    }

}
