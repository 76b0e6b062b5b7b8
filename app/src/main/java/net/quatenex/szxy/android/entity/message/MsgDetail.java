/*
 * Represents one chat message row of the msg_detail table and turns it into the ContentValues form
 * Android uses for SQLite inserts and updates. toContentValues writes every persisted field under
 * its column constant, turning the four booleans into 1 or 0 and receiveTime into text through
 * DateUtils.date2String, and getColumnNames lists the same fourteen columns for queries.
 * contentObj is held only in memory and is not part of the row. Equality and hashing depend on id
 * alone, so two instances with the same id count as one in sets and maps whatever their other
 * fields hold.
 */
package net.quatenex.szxy.android.entity.message;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;

public class MsgDetail implements Serializable {
    private static final long serialVersionUID = 5141426597400905296L;

    public static final String TABLE_NAME = "msg_detail";

    /**
     * Column names used by both toContentValues and getColumnNames, so renaming a column only
     * needs a change to its constant.
     */
    public static final String ID = "id";
    public static final String ACCOUNT_ID = "account_id";
    public static final String FROM_ACCOUNT_ID = "from_account_id";
    public static final String TO_TYPE = "to_type";
    public static final String TO_ID = "to_id";
    public static final String IS_OUT = "is_out";
    public static final String MSG_TYPE = "msg_type";
    public static final String CONTENT = "content";
    public static final String RECEIVE_TIME = "receive_time";
    public static final String IS_READED = "is_readed";
    public static final String FILE_NAME = "file_name";
    public static final String IS_SENT = "is_sent";// 是否发送成功，默认为不成功
    public static final String IS_SENDING = "is_sending";// 是否正在发送
    public static final String LOGINED_USER_ID = "logined_user_id";

    /**
     * 消息id
     */
    private String id;
    /**
     * 账户id
     */
    private String accountId;
    /**
     * 消息拥有者的帐号id
     */
    private String fromAccountId;
    /**
     * 消息接收者类型
     */
    private int toType;
    /**
     * 接收id
     */
    private String toId;
    /**
     * 是否是自己发送的
     */
    private boolean isOut;
    /**
     * 消息类型
     */
    private int msgType;
    /**
     * 消息内容
     */
    private String content;
    /**
     * 接收时间
     */
    private Date receiveTime;
    /**
     * 是否已读
     */
    private boolean isReaded;

    /**
     * isSent is stored as 1 when true and 0 when false. The full constructor takes isSent, but
     * isSending has no constructor parameter and starts false.
     */
    private boolean isSent;

    /**
     * 是否正在发送
     */
    private boolean isSending;

    /**
     * 文件名
     */
    private String fileName;

    /**
     * 消息内容对象
     */
    private Object contentObj;
    /**
     * Persisted under LOGINED_USER_ID like the other string fields, and a null value is put as SQL
     * NULL.
     */
    private String loginedUserId;

    /**
     * Leaves every field at its default of null, 0 or false, so callers fill it through setters
     * before saving.
     */
    public MsgDetail() {
        super();
    }

    /**
     * Sets every persisted field except isSending, which stays false, and leaves contentObj null.
     */
    public MsgDetail(String id, String accountId, String fromAccountId,
            int toType, String toId, boolean isOut, int msgType,
            String content, Date receiveTime, boolean isReaded, boolean isSent,
            String fileName, String loginedUserId) {
        super();
        this.id = id;
        this.accountId = accountId;
        this.fromAccountId = fromAccountId;
        this.toType = toType;
        this.toId = toId;
        this.isOut = isOut;
        this.msgType = msgType;
        this.content = content;
        this.receiveTime = receiveTime;
        this.isReaded = isReaded;
        this.isSent = isSent;
        this.fileName = fileName;
        this.loginedUserId = loginedUserId;
    }

    /**
     * Builds one row's values. Strings and ints are put as they are, each boolean becomes the
     * integer 1 or 0, and receiveTime becomes text. For example, an incoming unread message that
     * was sent successfully gives is_out 0, is_readed 0 and is_sent 1. contentObj is left out.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();

        contentValues.put(ID, id);
        contentValues.put(ACCOUNT_ID, accountId);
        contentValues.put(FROM_ACCOUNT_ID, fromAccountId);
        contentValues.put(TO_TYPE, toType);
        contentValues.put(TO_ID, toId);
        contentValues.put(IS_OUT, isOut ? 1 : 0);
        contentValues.put(MSG_TYPE, msgType);
        contentValues.put(CONTENT, content);
        // DateUtils chooses the text format, so code that reads receive_time back has to parse it
        // with the matching format.
        contentValues.put(RECEIVE_TIME,
                DateUtils.date2String(receiveTime));
        contentValues.put(IS_READED, isReaded ? 1 : 0);
        contentValues.put(IS_SENT, isSent ? 1 : 0);
        contentValues.put(FILE_NAME, fileName);
        contentValues.put(IS_SENDING, isSending ? 1 : 0);
        contentValues.put(LOGINED_USER_ID, loginedUserId);

        return contentValues;
    }

    /**
     * Returns a new array on each call, listing the same fourteen columns that toContentValues
     * fills, which suits use as a query projection.
     */
    public static String[] getColumnNames() {
        return new String[]{ID, ACCOUNT_ID, FROM_ACCOUNT_ID, TO_TYPE, TO_ID, IS_OUT,
                MSG_TYPE, CONTENT, RECEIVE_TIME, IS_READED, IS_SENT, FILE_NAME,
                IS_SENDING, LOGINED_USER_ID};
    }

    /**
     * The hash comes only from id, which matches equals. A null id gives 31, from 31 * 1 + 0.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    /**
     * Equal only when both objects have exactly the class MsgDetail, because getClass is compared
     * so subclasses never match, and their ids match. Content, times and flags are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        MsgDetail other = (MsgDetail) obj;
        // Two instances whose ids are both null are treated as equal.
        if (id == null) {
            if (other.id != null)
                return false;
        } else if (!id.equals(other.id))
            return false;
        return true;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getFromAccountId() {
        return fromAccountId;
    }

    public void setFromAccountId(String fromAccountId) {
        this.fromAccountId = fromAccountId;
    }

    public boolean isSent() {
        return isSent;
    }

    public void setSent(boolean isSent) {
        this.isSent = isSent;
    }

    public int getToType() {
        return toType;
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

    public boolean isOut() {
        return isOut;
    }

    public void setOut(boolean isOut) {
        this.isOut = isOut;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(Date receiveTime) {
        this.receiveTime = receiveTime;
    }

    public boolean isReaded() {
        return isReaded;
    }

    public void setReaded(boolean isReaded) {
        this.isReaded = isReaded;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Object getContentObj() {
        return contentObj;
    }

    /**
     * Any object can be stored here. toContentValues never writes it, so storing the row does not
     * keep it.
     */
    public void setContentObj(Object contentObj) {
        this.contentObj = contentObj;
    }

    public boolean isSending() {
        return isSending;
    }

    public void setSending(boolean isSending) {
        this.isSending = isSending;
    }

    public String getLoginedUserId() {
        return loginedUserId;
    }

    public void setLoginedUserId(String loginedUserId) {
        this.loginedUserId = loginedUserId;
    }
}
