/*
 * Reads and writes friend requests keyed by the receiver and sender account ids. The two read
 * methods take the inherited lock, open the database, copy each cursor row into a FriendRequest
 * field by field, and on any exception log it and return what they have. Single-row writes go
 * through BasicDao's insert, delete and update helpers, and their results are ignored.
 * addOrModifyFriendRequset combines the single-request read with a delete and an insert as
 * separate calls, and which calls it makes depends on the stored state.
 */
package net.quatenex.szxy.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quatenex.szxy.android.entity.FriendRequest;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.weixinserver.entity.FriendRequestStateType;

/**
 * DAO for the friend_request table. account_id is the receiver and from_account_id is the sender
 * of a request.
 */
public class FriendRequestDaoAdapter extends BasicDao {

    public FriendRequestDaoAdapter(Context context) {
        super(context);
    }

    //获取某人发来的好友请求
    public FriendRequest getFriendRequestByAccountIdAndFriendAccountId(
            String accountId, String fromAccountId) {
        // Stays null unless the cursor yields a row, so null means both "no request" and "query
        // failed".
        FriendRequest friendRequest = null;
        if (accountId == null || fromAccountId == null) {

            return null;
        }
        try {
            lock.lock();
            SQLiteDatabase db = openSQLiteDatabase();
            // The query only reads, and the transaction is never marked successful, so ending it
            // neither commits nor changes any data.
            db.beginTransaction();
            try {
            Cursor cursor = db
                    .query("friend_request",
                            FriendRequest.getAllColumns(),
                            "account_id=? AND from_account_id=?",
                            new String[] { accountId, fromAccountId }, null,
                            null, null);
            // If several rows match, the last one read is returned.
            while (cursor.moveToNext()) {
                // This column mapping is repeated in getFriendRequestListByAccountId, so a column
                // added to the table must be read in both places.
                friendRequest = new FriendRequest();
                friendRequest.setId(cursor.getString(cursor
                        .getColumnIndex("id")));
                friendRequest.setAccountId(cursor.getString(cursor
                        .getColumnIndex("account_id")));
                friendRequest.setFromAccountId(cursor.getString(cursor
                        .getColumnIndex("from_account_id")));
                // state is kept as a raw int and is compared with FriendRequestStateType values by
                // callers such as addOrModifyFriendRequset.
                friendRequest.setState(cursor.getInt(cursor
                        .getColumnIndex("state")));
                friendRequest.setVerifyMessage(cursor.getString(cursor
                        .getColumnIndex("verify_message")));
                friendRequest.setCreationTime(DateUtils2.parseSecond(cursor
                        .getString(cursor
                                .getColumnIndex("creation_time"))));
                friendRequest.setIsRead(cursor.getInt(cursor
                        .getColumnIndex("is_read")));
            }
            cursor.close();
            } finally {
                // This inner finally ends the transaction even when the query or row mapping
                // throws, before the outer finally closes the database and releases the lock.
                db.endTransaction();
            }
        } catch (Exception e) {
            // Errors are logged and return null, the same as no request.
            LogUtils.error(e);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
        return friendRequest;
    }

    //添加好友请求
    public boolean addFriendRequest(FriendRequest friendRequest) {
        if (friendRequest == null) {
            return false;
        }
        // The insert helper's result is not checked, so true means only that the request was
        // non-null.
        insert("friend_request", null,
                friendRequest.toContentValues());
        return true;
    }

    //删除一个好友请求
    public boolean removeFriendRequestByAccountIdAndFromAccountId(
            String accountId, String fromAccountId) {
        // The delete helper's result is not checked, and this method returns true whatever the ids
        // are.
        delete("friend_request",
                "account_id=? AND from_account_id=?",
                new String[] { accountId, fromAccountId });
        return true;
    }

    //删除所有好友请求
    public boolean removeFriendRequestByAccountId(String accountId) {
        if (accountId == null) {
            return false;
        }
        // Removes every request received by accountId, whoever sent it.
        delete("friend_request",
                "account_id=?",
                new String[] { accountId });
        return true;
    }

    //添加新的好友请求时，如果原来的请求未被同意，则删除原来的请求，重新添加
    public boolean addOrModifyFriendRequset(FriendRequest newfriendRequest) {
        // Outcomes: no existing request means insert. An existing request not in state AGREE is
        // replaced. An agreed request is left as is, and false is returned.
        if (newfriendRequest == null) {
            return false;
        }
        boolean isAddOrModify = false;
        // The lookup uses the new request's receiver and sender, so at most one matching pair is
        // replaced per call.
        FriendRequest friendRequest = getFriendRequestByAccountIdAndFriendAccountId(
                newfriendRequest.getAccountId(),
                newfriendRequest.getFromAccountId());
        if (friendRequest == null) {
            // No stored request, so the new one is inserted and true is returned.
            addFriendRequest(newfriendRequest);
            isAddOrModify = true;
        } else {
            //如果原来的请求未被同意，则删除原来的请求，重新添加
            if (friendRequest.getState() != FriendRequestStateType.AGREE
                    .getValue()) {
                // The row is deleted and re-added rather than updated, so every column, including
                // id, creation_time and is_read, comes from the new request.
                removeFriendRequestByAccountIdAndFromAccountId(
                        newfriendRequest.getAccountId(),
                        newfriendRequest.getFromAccountId());
                addFriendRequest(newfriendRequest);
                isAddOrModify = true;
            }
        }
        return isAddOrModify;
    }

    //获取所有的好友请求
    public List<FriendRequest> getFriendRequestListByAccountId(String accountId) {
        List<FriendRequest> ret = new ArrayList<FriendRequest>();
        if (accountId == null) {
            // A null accountId gives an immutable empty list, so callers that add to the result
            // must only do so after a non-null query.
            return Collections.emptyList();
        }
        try {
            lock.lock();
            SQLiteDatabase db = openSQLiteDatabase();
            // Oldest first. The ORDER BY is carried in the selection string, so it follows the
            // WHERE clause in the generated SQL.
            Cursor cursor = db.query("friend_request",
                    FriendRequest.getAllColumns(),
                    "account_id=? ORDER BY creation_time ASC",
                    new String[] { accountId }, null, null, null);
            // This inner try closes the cursor even if a row fails to map. The outer catch then
            // logs the error, and the requests read before the failure are still returned.
            try {
            while (cursor.moveToNext()) {
                FriendRequest friendRequest = new FriendRequest();
                friendRequest.setId(cursor.getString(cursor
                        .getColumnIndex("id")));
                friendRequest.setAccountId(cursor.getString(cursor
                        .getColumnIndex("account_id")));
                friendRequest.setFromAccountId(cursor.getString(cursor
                        .getColumnIndex("from_account_id")));
                friendRequest.setState(cursor.getInt(cursor
                        .getColumnIndex("state")));
                friendRequest.setVerifyMessage(cursor.getString(cursor
                        .getColumnIndex("verify_message")));
                friendRequest.setCreationTime(DateUtils2.parseSecond(cursor
                        .getString(cursor
                                .getColumnIndex("creation_time"))));
                friendRequest.setIsRead(cursor.getInt(cursor
                        .getColumnIndex("is_read")));
                ret.add(friendRequest);
            }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
        return ret;
    }

    //通过accountId和fromAccountId修改状态
    public boolean updateFriendRequestStateByAccountIdAndFromAccountId(
            int state, String accountId, String fromAccountId) {
        if (accountId == null || fromAccountId == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        // The value is stored as given; nothing checks it against the FriendRequestStateType
        // values.
        values.put("state", Integer.valueOf(state));
        // 更新
        update("friend_request", values,
                "account_id=? AND from_account_id=?",
                new String[] { accountId, fromAccountId });
        // true means only that both ids were non-null; it does not report whether any row matched.
        return true;
    }

    //通过accountId和fromAccountId修改是否已读状态
    public boolean updateFriendRequestIsReadByAccountIdAndFromAccountId(
            int state, String accountId, String fromAccountId) {
        if (accountId == null || fromAccountId == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        // The parameter named state is written to is_read, not to the state column.
        values.put("is_read", Integer.valueOf(state));
        // 更新
        update("friend_request", values,
                "account_id=? AND from_account_id=?",
                new String[] { accountId, fromAccountId });
        // true means only that both ids were non-null; it does not report whether any row matched.
        return true;
    }

}
