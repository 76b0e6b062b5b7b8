/*
 * Maps a chat group to a msg_group row. getAllColumns and toContentValues list the same four
 * columns in the same order, and extending BaseMenuDto lets a group be handled as that type.
 */
package net.quatenex.szxy.android.entity;

import android.content.ContentValues;

/**
 * 聊天群（表msg_group：id、name、member_hash、type）
 */
public class MsgGroup extends BaseMenuDto {
    private String id;
    private String name;
    private String memberHash;
    private int type;

    public MsgGroup() {
        super();
    }

    /**
     * type is not set here, so it stays 0 until setType is called.
     */
    public MsgGroup(String id, String name, String memberHash) {
        super();
        this.id = id;
        this.name = name;
        this.memberHash = memberHash;
    }

    public static String[] getAllColumns() {
        return new String[] { "id", "name", "member_hash", "type" };
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("name", name);
        // memberHash is stored unchanged, and nothing here computes or checks it.
        values.put("member_hash", memberHash);
        // type is an int field, so it is always written, as 0 when it was never set.
        values.put("type", type);
        return values;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMemberHash() {
        return memberHash;
    }

    public void setMemberHash(String memberHash) {
        this.memberHash = memberHash;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
