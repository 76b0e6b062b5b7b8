/*
 * Stores one member of a message group and maps it to a database row under the keys id, name,
 * member_hash, type and is_muzzled. The constructors fill different subsets of fields, and the
 * rest keep the Java defaults of null or 0. That is what toContentValues then writes.
 * getColumnNames lists the same five keys in the same order.
 */
package net.quatenex.szxy.android.entity.message;

import android.content.ContentValues;

import net.quatenex.szxy.android.entity.dto.BaseDto;

/**
 * 消息群组成员实体类
 */
public class MessageGroupMember extends BaseDto {
	// 群ID
	private String groupId;
	// 成员名称
	private String name;
	// 成员类型
	private int type;
	// 是否禁言
	private int muzzled;
	// 成员ID 的hash值
	private String memberHash;

	public MessageGroupMember() {

	}

	/**
	 * Sets only the group and the muzzled flag; name and memberHash stay null and type stays 0.
	 */
	public MessageGroupMember(String groupId, int muzzled) {
		super();
		this.groupId = groupId;
		this.muzzled = muzzled;
	}

	/**
	 * type is left at 0 here; use the four-argument form to set it.
	 */
	public MessageGroupMember(String groupId, String name, String memberHash) {
		super();
		this.groupId = groupId;
		this.name = name;
		this.memberHash = memberHash;
	}

	public MessageGroupMember(String groupId, String name, String memberHash,
			int type) {
		super();
		this.groupId = groupId;
		this.name = name;
		this.memberHash = memberHash;
		this.type = type;
	}

	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		// The group id is stored under the key "id", not "group_id" as in GroupAccount.
		values.put("id", groupId);
		values.put("name", name);
		values.put("member_hash", memberHash);
		values.put("type", type);
		values.put("is_muzzled", muzzled);
		return values;
	}

	public static String[] getColumnNames() {
		return new String[] { "id", "name", "member_hash", "type", "is_muzzled" };
	}

	public String getMemberHash() {
		return memberHash;
	}

	public void setMemberHash(String memberHash) {
		this.memberHash = memberHash;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Returns the stored int flag as it is, not a boolean; callers compare the number themselves.
	 */
	public int isMuzzled() {
		return muzzled;
	}

	public void setMuzzled(int muzzled) {
		this.muzzled = muzzled;
	}

}
