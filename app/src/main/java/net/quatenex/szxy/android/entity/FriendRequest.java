/*
 * Turns a friend request into a friend_request row. getAllColumns gives the query projection and
 * toContentValues the insert values, with the same seven names in the same order, and the fields
 * come in through setters.
 */
package net.quatenex.szxy.android.entity;

import android.content.ContentValues;

import java.util.Date;

import net.quatenex.szxy.android.util.DateUtils2;

/**
 * 好友请求（表friend_request：id、account_id、from_account_id、state、verify_message、creation_time、is_read）
 */
public class FriendRequest {
    private String id;
    private String accountId;
    private String fromAccountId;
    private int state;
    private String verifyMessage;
    private Date creationTime;
    private int isRead;

    public static String[] getAllColumns() {
        return new String[] { "id", "account_id", "from_account_id", "state", "verify_message", "creation_time", "is_read" };
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("account_id", accountId);
        values.put("from_account_id", fromAccountId);
        // state and isRead are stored as raw ints, and their meaning is set by callers.
        values.put("state", state);
        values.put("verify_message", verifyMessage);
        // A null time is stored as null rather than passed to formatSecond. Otherwise the date
        // becomes a string, so reading it back needs the matching parse.
        values.put("creation_time", creationTime == null ? null : DateUtils2.formatSecond(creationTime));
        values.put("is_read", isRead);
        return values;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccountId() {
        return accountId;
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

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setVerifyMessage(String verifyMessage) {
        this.verifyMessage = verifyMessage;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    /**
     * isRead is an int, so callers pass a number rather than a boolean.
     */
    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
