/*
 * Maps a friend link between two accounts to a friend table row for ContentValues-based inserts
 * and queries.
 */
package net.quatenex.szxy.android.entity;

import android.content.ContentValues;

/**
 * 好友（表friend：account_id、friend_account_id、friend_hash）
 */
public class Friend {
    private String accountId;
    private String friendAccountId;
    private String friendHash;

    /**
     * These column names are literals repeated in toContentValues, so a rename must change both
     * places.
     */
    public static String[] getAllColumns() {
        return new String[] { "account_id", "friend_account_id", "friend_hash" };
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // A null field is put as a null value, not left out of the row.
        values.put("account_id", accountId);
        values.put("friend_account_id", friendAccountId);
        values.put("friend_hash", friendHash);
        return values;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public void setFriendAccountId(String friendAccountId) {
        this.friendAccountId = friendAccountId;
    }

    public void setFriendHash(String friendHash) {
        this.friendHash = friendHash;
    }
}
