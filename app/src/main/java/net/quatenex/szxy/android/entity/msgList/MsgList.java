/*
 * Describes one conversation entry in the message list and how it maps to rows of the msg_list
 * table. The column-name constants are shared by toContentValues, which builds a row from the five
 * persisted fields, and by getAllColumns, which lists the same columns for a query. The name,
 * lastMsg, list and unreadedNum fields are held only in memory and are not written by
 * toContentValues. The class is Serializable, and its subclasses copy these fields through the
 * public setters.
 */
package net.quatenex.szxy.android.entity.msgList;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;

public class MsgList implements Serializable {

    public static final String TABLE_NAME = "msg_list";

    public static final String TO_ID = "to_id";
    public static final String TO_TYPE = "to_type";
    public static final String ACCOUNT_ID = "account_id";
    public static final String MODIFY_TIME = "modify_time";
    public static final String CONTACT_MODIFY_TIME = "contact_modify_time";

    private static final long serialVersionUID = -7796570043543777671L;

    private String toId;

    private int toType;

    private String accountId;

    private Date modifyTime;

    private Date contactModifyTime;
    
    private String name;
    
    private String lastMsg;
    
    /**
     * Typed as Object, so the caller decides what it holds; the copyFrom methods of the subclasses
     * do not carry it over.
     */
    private Object list;
    
    private int unreadedNum;

    public MsgList() {

    }

    public MsgList(String toId, int toType, String accountId) {
        this.toId = toId;
        this.toType = toType;
        this.accountId = accountId;
    }

    /**
     * This constructor leaves accountId null, so a row built from this object puts a null
     * account_id value.
     */
    public MsgList(String toId, int toType) {
        this.toId = toId;
        this.toType = toType;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(TO_ID, toId);
        values.put(TO_TYPE, toType);
        values.put(ACCOUNT_ID, accountId);
        // A null modifyTime is written as the moment of the call, but the field itself stays null,
        // so getModifyTime still returns null afterwards; for example, a freshly built MsgList
        // gives two timestamps of the current time.
        values.put(MODIFY_TIME, DateUtils.date2StringBySecond(modifyTime==null?new Date(): modifyTime));
        values.put(CONTACT_MODIFY_TIME,
                DateUtils.date2StringBySecond(contactModifyTime==null?new Date():contactModifyTime));
        return values;
    }

    /**
     * Builds a new array on each call, with account_id first, so code reading a cursor by index
     * must follow this order rather than the put order in toContentValues.
     */
    public static String[] getAllColumns() {
        return new String[] { ACCOUNT_ID, TO_TYPE, TO_ID, MODIFY_TIME, CONTACT_MODIFY_TIME };
    }

    /**
     * @return accountId
     */
    public String getAccountId() {
        return accountId;
    }

    /**
     * @param accountId
     */
    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    /**
     * @return toType
     */
    public int getToType() {
        return toType;
    }

    /**
     * @return the unreadedNum
     */
    public int getUnreadedNum() {
        return unreadedNum;
    }

    /**
     * @param unreadedNum the unreadedNum to set
     */
    public void setUnreadedNum(int unreadedNum) {
        this.unreadedNum = unreadedNum;
    }

    /**
     * @param toType
     */
    public void setToType(int toType) {
        this.toType = toType;
    }

    /**
     * @return toId
     */
    public String getToId() {
        return toId;
    }

    /**
     * @param toId
     */
    public void setToId(String toId) {
        this.toId = toId;
    }

    /**
     * @return modifyTime
     */
    public Date getModifyTime() {
        return modifyTime;
    }

    /**
     * @param modifyTime
     */
    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    /**
     * @return contactModifyTime
     */
    public Date getContactModifyTime() {
        return contactModifyTime;
    }

    /**
     * @param contactModifyTime
     */
    public void setContactModifyTime(Date contactModifyTime) {
        this.contactModifyTime = contactModifyTime;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the lastMsg
     */
    public String getLastMsg() {
        return lastMsg;
    }

    /**
     * @param lastMsg the lastMsg to set
     */
    public void setLastMsg(String lastMsg) {
        this.lastMsg = lastMsg;
    }

    /**
     * @return the list
     */
    public Object getList() {
        return list;
    }

    /**
     * @param list the list to set
     */
    public void setList(Object list) {
        this.list = list;
    }

}
