/*
 * Row model for the msg_list table. The constants name its columns, getAllColumns gives them as a
 * projection, and toContentValues turns an instance into values for insert or update. The name,
 * lastMsg and unreadedNum fields are kept in memory only and have no column.
 */
package net.quatenex.szxy.android.entity;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;

import java.util.Date;

public class MsgList {
	public static final String TABLE_NAME = "msg_list";
	public static final String ACCOUNT_ID = "account_id";
	public static final String TO_TYPE = "to_type";
	public static final String TO_ID = "to_id";
	public static final String MODIFY_TIME = "modify_time";
	public static final String CONTACT_MODIFY_TIME = "contact_modify_time";

	private String accountId;
	private int toType;
	private String toId;
	/** 消息列表更新时间 */
	private Date modifyTime;
	/** 联系人更新时间 */
	private Date contactModifyTime;
	
	/**
	 * toContentValues does not write this field or the two that follow.
	 */
	private String name;
	private String lastMsg;
	private int unreadedNum;

	public MsgList() {
	}

	public MsgList(String toId, int toType, String accountId) {
		this.toId = toId;
		this.toType = toType;
		this.accountId = accountId;
	}

	public ContentValues toContentValues() {
		ContentValues contentValues = new ContentValues();

		contentValues.put(TO_ID, toId);
		contentValues.put(TO_TYPE, toType);
		contentValues.put(ACCOUNT_ID, accountId);
		// A null date is written as the current time, but the field stays null, so two calls can
		// store different times.
		contentValues.put(MODIFY_TIME, DateUtils.date2StringBySecond(modifyTime == null ? new Date() : modifyTime));
		contentValues.put(CONTACT_MODIFY_TIME,
				DateUtils.date2StringBySecond(contactModifyTime == null ? new Date() : contactModifyTime));

		return contentValues;
	}

	public static String[] getAllColumns() {
		// The order here is fixed for callers that read the cursor by index.
		return new String[] { ACCOUNT_ID, TO_TYPE, TO_ID, MODIFY_TIME, CONTACT_MODIFY_TIME };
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
