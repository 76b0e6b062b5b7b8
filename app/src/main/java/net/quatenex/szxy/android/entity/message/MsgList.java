/*
 * Represents one conversation entry of the msg_list table, identified by receiver id and receiver
 * type under an account id. toContentValues writes those three values plus both modify times,
 * formatted to the second by DateUtils.date2StringBySecond. getColumnNames lists the same five
 * columns. name, lastMsg, unreadedNum and list live only in memory and are not written. Several
 * classes extend it for special kinds of list entry.
 */
package net.quatenex.szxy.android.entity.message;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;

public class MsgList implements Serializable {
    private static final long serialVersionUID = -7796570043543777671L;

    public static final String TABLE_NAME = "msg_list";

    public static final String TO_ID = "to_id";
    public static final String TO_TYPE = "to_type";
    public static final String ACCOUNT_ID = "account_id";
    public static final String MODIFY_TIME = "modify_time";
    public static final String CONTACT_MODIFY_TIME = "contact_modify_time";


    // 消息最后编辑时间
    private Date modifyTime;
    /**
     * Stored the same way as modifyTime, and the two times are set independently of each other.
     */
    private Date contactModifyTime;

    // 名称
    private String name;

    // 消息内容
    private String lastMsg;

    // 消息接收人id
    private String toId;
    // 消息接收人类型
    private int toType;

    private String accountId;

    /**
     * Not written by toContentValues and kept only in memory.
     */
    private int unreadedNum;

    private Object list;

    public MsgList() {
        super();
    }

    /**
     * Sets the identifying triple. Both modify times stay null until set, which makes
     * toContentValues stamp them with the current time.
     */
    public MsgList(String toId, int toType, String accountId) {
        super();
        this.toId = toId;
        this.toType = toType;
        this.accountId = accountId;
    }

    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put(TO_ID, toId);
        contentValues.put(TO_TYPE, toType);
        contentValues.put(ACCOUNT_ID, accountId);
        // A null time is replaced with new Date(), so every saved row gets a timestamp. For
        // example, an entry built with the three-argument constructor and saved at once gets the
        // current time, to the second, in both columns.
        contentValues.put(MODIFY_TIME,
                DateUtils.date2StringBySecond(modifyTime != null ? modifyTime : new Date()));
        contentValues.put(CONTACT_MODIFY_TIME,
                DateUtils.date2StringBySecond(contactModifyTime != null ? contactModifyTime : new Date()));

        return contentValues;
    }

    /**
     * Returns a new array of the five columns that toContentValues fills.
     */
    public static String[] getColumnNames() {
        return new String[]{ACCOUNT_ID, TO_TYPE, TO_ID, MODIFY_TIME, CONTACT_MODIFY_TIME};
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public int getToType() {
        return toType;
    }

    public int getUnreadedNum() {
        return unreadedNum;
    }

    public void setUnreadedNum(int unreadedNum) {
        this.unreadedNum = unreadedNum;
    }

    public void setToType(int toType) {
        this.toType = toType;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public Date getContactModifyTime() {
        return contactModifyTime;
    }

    public void setContactModifyTime(Date contactModifyTime) {
        this.contactModifyTime = contactModifyTime;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastMsg() {
        return lastMsg;
    }

    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

}
