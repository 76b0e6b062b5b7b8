/*
 * Stores and reads each account's friend list in a friend table that holds one row per
 * account-and-friend pair. Every row of an account also carries a friend_hash, an MD5 of the whole
 * list, written when the list is replaced. The read methods query by account_id, optionally with
 * friend_account_id, under the inherited lock and map rows to Friend objects or plain ids; the
 * friendship check reuses the single-pair lookup. Replacing a list deletes and reinserts the
 * account's rows in one transaction, so a failure leaves the previous rows in place.
 */
package net.quatenex.szxy.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quatenex.szxy.android.entity.Friend;
import net.quatenex.szxy.android.util.LogUtils;
import com.selmelia.base.wpcf.util.SecurityUtils;

public class FriendDaoAdapter extends BasicDao {

    public FriendDaoAdapter(Context context) {
        super(context);
    }

    /**
     * 获取好友中的某一个信息
     * 
     * @param accountId 自己的accountId
     * @param friendAccountId 好友的accountId
     * @return 返回one到one的信息，即需要查询的好友
     */
    public Friend getFriendByAccountIdAndFriendAccountId(String accountId,
            String friendAccountId) {
        Friend friend = null;
        // Null ids return null at once, the same result as finding no matching row.
        if (accountId == null || friendAccountId == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            lock.lock();
            SQLiteDatabase db = openSQLiteDatabase();
            // Both ids are bound as ? arguments, so no hand-built quoting is needed here.
            cursor = db.query("friend",
                    Friend.getAllColumns(),
                    "account_id=? AND friend_account_id=?",
                    new String[] { accountId, friendAccountId }, null, null,
                    null);
            // If several rows match the pair, each one overwrites friend and the last row read is
            // returned; with no row, friend stays null.
            while (cursor.moveToNext()) {
                friend = new Friend();
                friend.setAccountId(cursor.getString(cursor
                        .getColumnIndex("account_id")));
                friend.setFriendAccountId(cursor.getString(cursor
                        .getColumnIndex("friend_account_id")));
                friend.setFriendHash(cursor.getString(cursor
                        .getColumnIndex("friend_hash")));
            }
        } catch (Exception e) {
            // Errors are logged rather than thrown, so a failed query also yields null, and the
            // lock is still released in finally.
            LogUtils.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeSQLiteDatabase();
            lock.unlock();
        }
        return friend;
    }

    /**
     * 判断某一个对象是否是自己的好友
     * 
     * @param accountId 自己的accountId
     * @param friendAccountId 好友的accountId
     * @return 当前的两个人是好友返回true，否则flase
     */
    public boolean isFriendByAccoutIdAndFriendAccountId(String accountId,
            String friendAccountId) {
        boolean isFriend = false;
        if (accountId == null || friendAccountId == null) {
            return false;
        }
        // 获取属于自己的好友列表中的某一个信息
        Friend friend = getFriendByAccountIdAndFriendAccountId(accountId,
                friendAccountId);
        // Friendship here only means a row exists with this account as owner and the other as
        // friend_account_id; the reverse row is not checked, so the relation is one-way.
        if (friend != null) {
            isFriend = true;
        }
        return isFriend;
    }

    /**
     * 获取自己所有好友的列表
     * 
     * @param accountId 自己的accountId
     * @return 返回好友列表list
     */
    public List<Friend> getFriendListByAccountId(String accountId) {
        List<Friend> friendList = new ArrayList<Friend>();
        // A null id gives the shared immutable empty list, while a non-null id with no rows gives
        // the mutable ArrayList.
        if (accountId == null) {
            return Collections.emptyList();
        }
        Cursor cursor = null;
        try {
            lock.lock();
            SQLiteDatabase db = openSQLiteDatabase();
            cursor = db.query("friend",
                    Friend.getAllColumns(), "account_id=?",
                    new String[] { accountId }, null, null, null);
            // Rows come back in whatever order the query returns them, since no ORDER BY is given.
            while (cursor.moveToNext()) {
                Friend friend = new Friend();
                friend.setAccountId(cursor.getString(cursor
                        .getColumnIndex("account_id")));
                friend.setFriendAccountId(cursor.getString(cursor
                        .getColumnIndex("friend_account_id")));
                friend.setFriendHash(cursor.getString(cursor
                        .getColumnIndex("friend_hash")));
                // 自己所有的朋友放到好友列表中
                friendList.add(friend);
            }
        } catch (Exception e) {
            // A failure part-way through returns the friends read so far.
            LogUtils.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeSQLiteDatabase();
            lock.unlock();
        }
        return friendList;
    }

    /**
     * 获取自己所有好友的id列表
     * 
     * @param accountId friend表的accountId
     * @return 返回所有friendAccountId的列表
     */
    public List<String> getFriendAccountIdListByAccountId(String accountId) {
        List<String> friendAccountIdList = new ArrayList<String>();
        if (accountId == null) {
            return Collections.emptyList();
        }
        Cursor cursor = null;
        try {
            lock.lock();
            SQLiteDatabase db = openSQLiteDatabase();
            // Only friend_account_id is read, which skips the Friend mapping when just the ids are
            // needed.
            cursor = db.query("friend",
                    new String[] { "friend_account_id" },
                    "account_id=?", new String[] { accountId },
                    null, null, null);
            while (cursor.moveToNext()) {
                // 放到自己所有好友的accountId列表中
                friendAccountIdList.add(cursor.getString(cursor
                        .getColumnIndex("friend_account_id")));
            }
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            closeSQLiteDatabase();
            lock.unlock();
        }
        return friendAccountIdList;
    }

    /**
     * 更新自己的好友列表
     * 
     * @param accountId accountId
     * @param friendAccountIdList 自己好友的accountId列表
     * @return 参数都不为null时返回true，否则false
     */
    public boolean updateFriendListByAccountId(String accountId,
            List<String> friendAccountIdList) {
        // The true result reflects only this argument check. A caught exception below is logged,
        // the transaction ends unmarked and rolls back, and the method still returns true.
        if (accountId == null || friendAccountIdList == null) {
            return false;
        }
        SQLiteDatabase db = null;
        try {
            lock.lock();
            db = openSQLiteDatabase();
            // The delete and the inserts share this transaction, so on failure the old rows stay
            // instead of leaving an emptied list.
            db.beginTransaction();
            // 删除自己原有的所有好友记录
            db.delete("friend", "account_id=?", new String[] { accountId });
            // 根据好友列表计算好友hash
            String friendHash = getFriendHashByFriendAccountIdList(friendAccountIdList);
            // 存放好友的信息
            Friend friend = null;
            // Each friend gets its own row, all with the same hash. An empty list deletes every
            // row and inserts none, which clears the account's friends. A duplicate id in the list
            // is sent to insert once per occurrence.
            for (String friendAccountId : friendAccountIdList) {
                friend = new Friend();
                friend.setAccountId(accountId);
                friend.setFriendAccountId(friendAccountId);
                friend.setFriendHash(friendHash);
                db.insert("friend", null,
                        friend.toContentValues());
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            closeSQLiteDatabase();
            lock.unlock();
        }
        return true;
    }

    /**
     * 计算好友列表的hash
     * 
     * @param friendAccountIdList 好友列表
     * @return 所有好友accountId拼接后的MD5值
     */
    private String getFriendHashByFriendAccountIdList(
            List<String> friendAccountIdList) {
        if (friendAccountIdList == null) {
            return null;
        }
        // Ids are joined in list order with no separator: [x, y] hashes the text xy and [y, x]
        // hashes yx, so the same friends in a different order give a different hash.
        StringBuilder friendAccountIds = new StringBuilder();
        for (String friendAccountId : friendAccountIdList) {
            friendAccountIds.append(friendAccountId);
        }
        // The MD5 comes from SecurityUtils over the joined text. The same value is stored on every
        // row of the account, so any one row's friend_hash stands for the whole list.
        return SecurityUtils.encodeByMD5(friendAccountIds.toString());
    }
}
