/*
 * Keeps each account's conversation list in the msg_list table, where a row is identified by
 * to_id, account_id and to_type together. The two insert methods add a row only when that key is
 * not already present, and never change a row that exists. loadMsgLists reads an account's rows
 * together with an unread count from msg_detail. It then makes a second pass that fills in each
 * row's display name from etoh_user or msg_group, and a preview of its newest message. The
 * transactional methods take the inherited lock before opening the database and release it after
 * closing it.
 */
package net.quatenex.szxy.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.entity.message.MessageGroupMember;
import net.quatenex.szxy.android.entity.message.MsgDetail;
import net.quatenex.szxy.android.entity.message.MsgList;
import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;

public class MsgListDao extends BasicDao2
{
    /**
     * 保存消息列表
     * 
     * @param messageLists
     */
    public void saveMsgLists(List<MsgList> messageLists)
    {
        // An empty list returns here, before the lock is taken or the database is opened.
        if (Validators.isEmpty(messageLists))
        {
            return;
        }

        SQLiteDatabase db = null;
        try
        {
            // The lock is held across opening, the whole transaction and closing, so calls on this
            // DAO cannot interleave their open and close steps.
            lock.lock();
            db = openSQLiteDatabase();
            // Every insert in the loop belongs to one transaction, so a failure part way through
            // keeps none of this call's inserts.
            db.beginTransaction();

            for (MsgList msgList : messageLists)
            {
                // The existence check uses the same three-part key as the WHERE clauses elsewhere
                // in this class, with to_type sent as its decimal string, for example "1".
                Cursor oldCursor = db.query(
                        "msg_list",
                        MsgList.getColumnNames(),
                        "to_id=? AND account_id=? AND to_type=?",
                        new String[] { msgList.getToId(), msgList.getAccountId(),
                                String.valueOf(msgList.getToType()) }, null, null, null);
                // A row that already exists is left unchanged, so the values carried by the new
                // object, such as modify_time, are dropped.
                if (oldCursor.moveToNext()) // 已经存在...
                {
                    oldCursor.close();
                    continue;
                }
                oldCursor.close();

                // The check runs inside the same transaction, so if the list holds two entries
                // with the same key, the second one sees the first insert and is skipped.
                db.insert("msg_list", null, msgList.toContentValues());
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            // The exception is only logged. Because setTransactionSuccessful was not reached,
            // endTransaction rolls back, and the caller gets no signal that anything failed.
            LogUtils.error("sxzy", e.getMessage());
        }
        finally
        {
            // db is still null if opening failed, so endTransaction runs only on a database that
            // was actually opened.
            if (db != null) db.endTransaction();
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /**
     * Single-row form of saveMsgLists. It returns true when insert was called for a new key; the
     * row id that insert returns is not checked.
     */
    public boolean insertIfAbsent(MsgList msgList)
    {
        if (msgList == null)
        {
            // A null argument returns false without taking the lock.
            return false;
        }
        boolean isInserted = false;
        SQLiteDatabase db = null;
        try
        {
            lock.lock();
            db = openSQLiteDatabase();
            db.beginTransaction();

            Cursor oldCursor = db.query(
                    "msg_list",
                    MsgList.getColumnNames(),
                    "to_id=? AND account_id=? AND to_type=?",
                    new String[] { msgList.getToId(), msgList.getAccountId(),
                            String.valueOf(msgList.getToType()) }, null, null, null);
            if (oldCursor.moveToNext()) // 已经存在...
            {
                oldCursor.close();
            }
            else
            {
                oldCursor.close();
                db.insert("msg_list", null, msgList.toContentValues());
                isInserted = true;
            }
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            // After an exception, the transaction rolls back and the method returns whatever
            // isInserted held at that moment.
            LogUtils.error("sxzy", e.getMessage());
        }
        finally
        {
            if (db != null) db.endTransaction();
            closeSQLiteDatabase();
            lock.unlock();

        }
        return isInserted;

    }

    /**
     * 加载消息列表
     * 
     * @param accountId
     * @return
     */
    public List<MsgList> loadMsgLists(String accountId)
    {
        // If an exception occurs, this list is still returned, holding whatever rows were read
        // before the failure.
        List<MsgList> msgLists = new ArrayList<MsgList>();
        try
        {
            lock.lock();
            // Only reads happen here, so no transaction is opened.
            SQLiteDatabase db = openSQLiteDatabase();

            // For each msg_list row, the correlated subquery counts the msg_detail rows with the
            // same account, target type and target that have is_readed=0. For example, three such
            // rows give unreaded_num 3. Rows come back sorted by modify_time, newest first.
            String sql = "SELECT to_id, to_type, account_id, modify_time, contact_modify_time, "
                    + " (SELECT count(1) FROM msg_detail d WHERE d.account_id=m.account_id AND d.to_type=m.to_type AND d.to_id=m.to_id AND d.is_readed=0) unreaded_num "
                    + "FROM msg_list m WHERE account_id=? ORDER BY modify_time desc";
            Cursor msgListcursor = db.rawQuery(sql, new String[] { accountId });
            while (msgListcursor.moveToNext())
            {
                MsgList msgList = new MsgList();
                msgList.setAccountId(msgListcursor.getString(msgListcursor
                        .getColumnIndex("account_id")));
                msgList.setToId(msgListcursor.getString(msgListcursor.getColumnIndex("to_id")));
                msgList.setToType(msgListcursor.getInt(msgListcursor.getColumnIndex("to_type")));
                // parseSecond reads back the text that updateModifyTime writes with formatSecond.
                msgList
                        .setModifyTime(net.quatenex.szxy.android.util.DateUtils2
                                .parseSecond(msgListcursor.getString(msgListcursor
                                        .getColumnIndex("modify_time"))));
                msgList
                        .setContactModifyTime(net.quatenex.szxy.android.util.DateUtils2
                                .parseSecond(msgListcursor.getString(msgListcursor
                                        .getColumnIndex("contact_modify_time"))));
                msgList.setUnreadedNum(msgListcursor.getInt(msgListcursor
                        .getColumnIndex("unreaded_num")));
                msgLists.add(msgList);

            }
            // The first cursor is closed before the second pass, which opens several more cursors
            // on the same database.
            msgListcursor.close();

            // Each conversation costs up to two more queries, one for its name and one for its
            // newest message, so load time grows with the number of conversations.
            for (MsgList msgList : msgLists)
            {
                // A USER target is looked up in etoh_user by account_id, and a GROUP target in
                // msg_group by id. If no row matches, or the type is neither, the name stays
                // unset.
                if (ToType.USER == ToType.valueOf(msgList.getToType()))
                {
                    Cursor cursor = db.query("etoh_user", EtohUser.getColumnNames(),
                            "account_id=?", new String[] { msgList.getToId() }, null, null, null);
                    if (cursor.moveToNext())
                    {
                        msgList.setName(cursor.getString(cursor.getColumnIndex("name")));
                    }
                    cursor.close();
                }
                else if (ToType.GROUP == ToType.valueOf(msgList.getToType()))
                {
                    Cursor cursor = db.query("msg_group", MessageGroupMember.getColumnNames(), "id=?",
                            new String[] { msgList.getToId() }, null, null, null);
                    if (cursor.moveToNext())
                    {
                        msgList.setName(cursor.getString(cursor.getColumnIndex("name")));
                    }
                    cursor.close();
                }

                // The limit "0,1" means offset 0 and count 1. Combined with receive_time desc,
                // this fetches only the most recent message in the conversation.
                Cursor cursor = db.query("msg_detail", MsgDetail.getColumnNames(),
                        "account_id=? AND to_type=? AND to_id=?",
                        new String[] { accountId, String.valueOf(msgList.getToType()),
                                msgList.getToId() }, null, null, "receive_time desc", "0,1");
                if (cursor.moveToNext())
                {
                    MsgType msgType = MsgType.valueOf(cursor.getInt(cursor
                            .getColumnIndex("msg_type")));
                    // Media and special message types are shown as a fixed bracketed label instead
                    // of their content.
                    if (MsgType.VOICE == msgType)
                    {
                        msgList.setLastMsg("[语音]");
                    }
                    else if (MsgType.IMAGE == msgType)
                    {
                        msgList.setLastMsg("[图片]");
                    }
                    else if (MsgType.VIDEO == msgType)
                    {
                        msgList.setLastMsg("[视频]");
                    }
                    else if (MsgType.FILE == msgType)
                    {
                        msgList.setLastMsg("[文件]");
                    }
                    else if (MsgType.BLESS == msgType)
                    {
                        msgList.setLastMsg("[教师节祝福]");
                    }
                    else if (MsgType.HOMEWORK == msgType)
                    {
                        msgList.setLastMsg("[家庭作业]");
                    }
                    else if (MsgType.HOMEWORK == msgType)
                    {
                        msgList.setLastMsg("[新春祝福]");
                    }
                    // Text and mute-toggle messages show their stored content. A type that matches
                    // no branch leaves lastMsg unset.
                    if (MsgType.TEXT == msgType || MsgType.OPENMUZZLE == msgType
                            || MsgType.CLOSEMUZZLE == msgType)
                    {
                        msgList.setLastMsg(cursor.getString(cursor.getColumnIndex("content")));
                    }

                }
                cursor.close();
            }
        }
        catch (Exception e)
        {
            LogUtils.error("sxzy", e.getMessage());
        }
        finally
        {
            // Because no transaction was opened, closing here discards nothing.
            closeSQLiteDatabase();
            lock.unlock();
        }
        return msgLists;
    }

    /**
     * 更新修改时间
     * 
     * @param accountId
     * @param modifyTime
     */
    public void updateModifyTime(String toId, int toType, String accountId, Date modifyTime)
    {
        // The time is stored as text from formatSecond, and this is the value that loadMsgLists
        // sorts by, so changing it moves the conversation in that list.
        ContentValues values = new ContentValues();
        values.put("modify_time", net.quatenex.szxy.android.util.DateUtils2.formatSecond(modifyTime));

        update("msg_list", values, "to_id=? AND to_type=? AND account_id=?", new String[] { toId,
                String.valueOf(toType), accountId });
    }

    /**
     * 删除消息列表
     * 
     * @param toId
     * @param toType
     * @param accountId
     */
    public void deleteMsgList(String toId, int toType, String accountId)
    {
        // Only the msg_list row is removed. This method does not touch the conversation's
        // msg_detail rows.
        delete("msg_list", "to_id=? AND to_type=? AND account_id=?", new String[] { toId,
                String.valueOf(toType), accountId });
    }

}
