/*
 * Holds one pairing of a group id with a member account id and turns it into a database row. The
 * row keys match the column array from getColumnNames.
 */
package net.quatenex.szxy.android.entity.message;

import android.content.ContentValues;

/**
 * 群组与成员帐号的对应关系
 */
public class GroupAccount {

	// 群ID
	private String groupId;
	// 成员帐号
	private String accountId;

	public GroupAccount() {

	}

	public GroupAccount(String groupId, String accountId) {
		super();
		this.groupId = groupId;
		this.accountId = accountId;
	}

	/**
	 * ContentValues.put stores a null field as SQL NULL, so an instance made with the no-arg
	 * constructor writes NULL to both columns.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("group_id", groupId);
		values.put("account_id", accountId);
		return values;
	}

	public static String[] getColumnNames() {
		return new String[] { "group_id", "account_id" };
	}

	public String getGroupId() {
		return groupId;
	}

	public String getAccountId() {
		return accountId;
	}

}
