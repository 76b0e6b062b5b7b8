/*
 * Immutable message record: the constructor sets every field and only getters follow, so an
 * updated message needs a new instance.
 */
package net.quatenex.szxy.android.entity.xyj;

import java.io.Serializable;

/**
 * 热门话题的一条消息：家长无忧资讯(msgInfoType 1)或校园家消息(msgInfoType 2)。
 * pushTime 为毫秒数的字符串，msgContentType 为校园家的内容类型("1" 圈子，"2" 帖子)。
 */
public class MsgInfo implements Serializable {

    /**
     * Fixed serialization id; changing it makes data serialized under the old id fail to
     * deserialize.
     */
    private static final long serialVersionUID = -2315843517634183650L;

    private String id;

    private String title;

    private String desc;

    private String pushTime;

    private int msgInfoType;

    private String msgContentType;

    /**
     * No check links msgInfoType and msgContentType here, so any pairing, and null strings, are
     * accepted as given.
     */
    public MsgInfo(String id, String title, String desc, String pushTime, int msgInfoType, String msgContentType) {
        this.id = id;
        this.title = title;
        this.desc = desc;
        this.pushTime = pushTime;
        this.msgInfoType = msgInfoType;
        this.msgContentType = msgContentType;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getPushTime() {
        return pushTime;
    }

    public int getMsgInfoType() {
        return msgInfoType;
    }

    public String getMsgContentType() {
        return msgContentType;
    }
}
