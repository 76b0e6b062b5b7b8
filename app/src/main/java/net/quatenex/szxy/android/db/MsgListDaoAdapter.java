package net.quatenex.szxy.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.szxy.android.entity.message.MsgDetail;
import net.quatenex.szxy.android.entity.MsgGroup;
import net.quatenex.szxy.android.entity.msgList.MsgList;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;

/**
 * 消息列表Dao
 */
public class MsgListDaoAdapter extends BasicDao2 {

    /**
     * 批量插入消息列表
     * 
     * @param msgListList
     */
    public void addMsgListIfNotExistsBatch(List<MsgList> msgListList) {
        // A null or empty list returns before the lock is taken or the database is opened.
        if (Validators.isEmpty(msgListList)) {
            return;
        }

        SQLiteDatabase sqliteDatabase = null;
        try {
            lock.lock();
            sqliteDatabase = openSQLiteDatabase();
            // One transaction covers the whole batch. If anything throws before
            // setTransactionSuccessful, endTransaction in finally rolls back every insert made so
            // far.
            sqliteDatabase.beginTransaction();

            Cursor cursor = null;
            for (MsgList msgList : msgListList) {
                // An entry exists when to_id, account_id and to_type all match; to_type is bound
                // as its decimal string, e.g. 1 becomes "1". The lookup runs inside the open
                // transaction, so it sees rows inserted earlier in this batch. Two list entries
                // with the same key therefore give one row.
                cursor = sqliteDatabase.query("msg_list", MsgList.getAllColumns(), "to_id=? AND account_id=? AND to_type=?",
                        new String[] { msgList.getToId(), msgList.getAccountId(), String.valueOf(msgList.getToType()) }, null, null, null);
                // An existing row is skipped and left unchanged, including its times.
                if (cursor.moveToNext()) {
                    cursor.close();
                    continue;
                }
                cursor.close();

                sqliteDatabase.insert("msg_list", null, msgList.toContentValues());
            }

            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            // Errors are logged and not rethrown, so the caller cannot tell a rolled-back batch
            // from a committed one.
            LogUtils.error(e);
        } finally {
            // End the transaction, then close the database, and release the lock last. Other users
            // of this lock never see the database half-finished.
            if (sqliteDatabase != null) sqliteDatabase.endTransaction();
            closeSQLiteDatabase();
            lock.unlock();
        }

    }
    
    
    /**
     * 添加消息列表，如果存在跳过
     * 
     * @param msgList
     * @return 是否插入了新记录
     */
    public boolean addMsgListIfNotExists(MsgList msgList) {
        // A null entry returns false without touching the database.
        if (msgList == null) {
            return false;
        }

        boolean added = false;
        SQLiteDatabase sqliteDatabase = null;
        try {
            lock.lock();
            sqliteDatabase = openSQLiteDatabase();
            // The existence check and the insert share one transaction, so they act as one step
            // for callers using this lock.
            sqliteDatabase.beginTransaction();

            Cursor cursor = sqliteDatabase.query("msg_list", MsgList.getAllColumns(), "to_id=? AND account_id=? AND to_type=?",
                    new String[] { msgList.getToId(), msgList.getAccountId(), String.valueOf(msgList.getToType()) }, null, null, null);
            if (cursor.moveToNext()) {
                cursor.close();
            } else {
                cursor.close();

                sqliteDatabase.insert("msg_list", null, msgList.toContentValues());
                added = true;
            }
            sqliteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            if (sqliteDatabase != null) sqliteDatabase.endTransaction();
            closeSQLiteDatabase();
            lock.unlock();
        }

        // False both when the row already existed and when an exception was logged.
        return added;
    }

    /**
     * 查询消息列表
     */
    public List<MsgList> getMsgLists(String accountId) {
        // This list is returned even after an error. It may be partly filled, with names or last
        // messages not yet set.
        List<MsgList> ret = new ArrayList<MsgList>();
        
        try {
            lock.lock();
            SQLiteDatabase sqliteDatabase = openSQLiteDatabase();
            // unreaded_num is a subquery counting msg_detail rows for the same account, to_type
            // and to_id with is_readed=0. For example, three unread details give 3. Newest
            // modify_time comes first.
            String sql = "SELECT to_id, to_type, account_id, modify_time, contact_modify_time, "
                    + " (SELECT count(1) FROM msg_detail d WHERE d.account_id=m.account_id AND d.to_type=m.to_type AND d.to_id=m.to_id AND d.is_readed=0) unreaded_num"
                    + " FROM msg_list m" + " WHERE account_id=?" + " ORDER BY modify_time desc";

            Cursor cursor = sqliteDatabase.rawQuery(sql, new String[] { accountId });
            MsgList tmpMsgList = null;
            while (cursor.moveToNext()) {
                tmpMsgList = new MsgList();
                tmpMsgList.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
                tmpMsgList.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
                tmpMsgList.setToType(cursor.getInt(cursor.getColumnIndex("to_type")));
                tmpMsgList.setModifyTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("modify_time"))));
                tmpMsgList.setContactModifyTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("contact_modify_time"))));
                tmpMsgList.setUnreadedNum(cursor.getInt(cursor.getColumnIndex("unreaded_num")));
                ret.add(tmpMsgList);
            }
            // Closed before the variable is reused for the per-entry queries below.
            cursor.close();

            // 组装消息列表中的其他数据
            for (MsgList msgList : ret) {
                // 获取对象名
                if (ToType.USER == ToType.valueOf(msgList.getToType())) {
                    // For a user, to_id matches etoh_user.account_id; for a group, it matches
                    // msg_group.id. Other to types leave the name unset, as does a missing user or
                    // group row.
                    cursor = sqliteDatabase.query("etoh_user", EtohUser.getColumnNames(), "account_id=?", new String[] { msgList.getToId() },
                            null, null, null);

                    if (cursor.moveToNext()) {
                        msgList.setName(cursor.getString(cursor.getColumnIndex("name")));
                    }
                    cursor.close();
                } else if (ToType.GROUP == ToType.valueOf(msgList.getToType())) {
                    cursor = sqliteDatabase.query("msg_group", MsgGroup.getAllColumns(), "id=?", new String[] { msgList.getToId() }, null, null,
                            null);

                    if (cursor.moveToNext()) {
                        msgList.setName(cursor.getString(cursor.getColumnIndex("name")));
                    }
                    cursor.close();
                }

                // 获取最后一条消息
                cursor = sqliteDatabase.query("msg_detail", MsgDetail.getColumnNames(), "account_id=? AND to_type=? AND to_id=?",
                        new String[] { accountId, String.valueOf(msgList.getToType()), msgList.getToId() }, null, null, "receive_time desc", "0,1");
                // The query above sorts by receive_time descending with limit "0,1" (offset 0, one
                // row), so this is the newest message only.
                if (cursor.moveToNext()) {
                    // Media and special types show a fixed label. Any type not listed here, other
                    // than TEXT, leaves lastMsg as it was.
                    MsgType msgType = MsgType.valueOf(cursor.getInt(cursor.getColumnIndex("msg_type")));
                    if (MsgType.VOICE == msgType) {
                        msgList.setLastMsg("[语音]");
                    } else if (MsgType.IMAGE == msgType) {
                        msgList.setLastMsg("[图片]");
                    } else if (MsgType.VIDEO == msgType) {
                        msgList.setLastMsg("[视频]");
                    } else if (MsgType.FILE == msgType) {
                        msgList.setLastMsg("[文件]");
                    } else if (MsgType.BLESS == msgType) {
                        msgList.setLastMsg("[教师节祝福]");
                    } else if (MsgType.HOMEWORK == msgType) {
                        msgList.setLastMsg("[家庭作业]");
                    }
                    
                    // Only text messages show their stored content.
                    if (MsgType.TEXT == msgType) {
                        msgList.setLastMsg(cursor.getString(cursor.getColumnIndex("content")));
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            // This method only reads, so no transaction is opened.
            closeSQLiteDatabase();
            lock.unlock();
        }

        return ret;
    }

    /**
     * 修改时间
     */
    public void modifyModifyTime(String toId, int toType, String accountId, Date modifyDate) {
        ContentValues values = new ContentValues();
        // Stored as a string formatted to the second.
        values.put("modify_time", DateUtils.date2StringBySecond(modifyDate));

        // No row is created when none matches.
        update("msg_list", values, "to_id=? AND to_type=? AND account_id=?",
                new String[] { toId, String.valueOf(toType), accountId });
    }

    /**
     * 删除消息列表项
     * 
     * @param toId
     * @param toType
     * @param accountId
     */
    public void removeMsgListIfExists(String toId, int toType, String accountId) {
        // No effect if no row matches the three keys.
        delete("msg_list", "to_id=? AND to_type=? AND account_id=?", new String[] { toId, String.valueOf(toType), accountId });
    }
    
    
    /**
     * 删除所有的消息记录
     * 
     * @param accountId
     */
    public void removeAllMsgListByAcccountId(String accountId) {
        // Removes only msg_list entries; msg_detail rows for the account are kept.
        delete("msg_list", "account_id=? ", new String[] { accountId });
    }
}
