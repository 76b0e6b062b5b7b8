/*
 * Keeps group records in the msg_group table, keyed by id, and reads one back as a
 * MessageGroupMember. Each method takes the inherited lock, opens the database, and in finally
 * closes it and releases the lock. Saving works as an upsert: a new id is inserted in full, while
 * an existing row only has its columns overwritten when the incoming record carries values for
 * them, so a record with an empty name or hash leaves the stored ones alone. saveGroup handles one
 * record and logs errors; saveGroups handles a list in one transaction and lets errors reach the
 * caller.
 */
package net.quatenex.szxy.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.android.entity.message.MessageGroupMember;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;

public class MsgGroupDao extends BasicDao2{
    /**
     * Returns null when no group has this id or when the query fails; is_muzzled is read as an int
     * and handed to setMuzzled.
     */
    public MessageGroupMember findGroup(String groupId) {
        MessageGroupMember group = null;
        try {
            lock.lock();
            Cursor cursor = openSQLiteDatabase().query("msg_group", MessageGroupMember.getColumnNames(), "id=?", new String[] { groupId },
                    null, null, null);
            if (cursor.moveToNext()) {
                group = new MessageGroupMember();
                group.setGroupId(cursor.getString(cursor.getColumnIndex("id")));
                group.setMemberHash(cursor.getString(cursor.getColumnIndex("member_hash")));
                group.setName(cursor.getString(cursor.getColumnIndex("name")));
                group.setType(cursor.getInt(cursor.getColumnIndex("type")));
                group.setMuzzled(cursor.getInt(cursor.getColumnIndex("is_muzzled")));
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.error("sxzy", e.getMessage());
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
        return group;
    }

    public void saveGroup(MessageGroupMember member) {
        // A null member returns before the lock is taken, so finally never unlocks a lock it does
        // not hold.
        if (member == null) {
            return;
        }
        SQLiteDatabase sqLiteDatabase = null;
        try {
            lock.lock();
            sqLiteDatabase = openSQLiteDatabase();
            // The existence check and the write that follows share one transaction, so they commit
            // or roll back together.
            sqLiteDatabase.beginTransaction();
            Cursor cursor = sqLiteDatabase.query("msg_group", new String[] { "id" }, "id=?", new String[] { member.getGroupId() }, null,
                    null, null);
            boolean exists = cursor.moveToNext();
            cursor.close();
            if (!exists) { // 不存在保存
                sqLiteDatabase.insert("msg_group", null, member.toContentValues());
            } else {
                // When either the name or the member hash is empty, the record is treated as a
                // mute-status change: only is_muzzled is written, and name, hash and type keep
                // their stored values.
                if (StringUtils.isEmpty(member.getName()) || StringUtils.isEmpty(member.getMemberHash())) {
                    // 只可能更新禁言状态
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("is_muzzled", member.isMuzzled());
                    sqLiteDatabase.update("msg_group", contentValues, "id=?", new String[] { member.getGroupId() });
                } else {
                    // In this branch both name and hash are non-empty. Type is written only when
                    // it is non-zero, so an incoming type 0 keeps the stored type; for example,
                    // stored 3 with incoming 0 stays 3.
                    ContentValues contentValues = new ContentValues();
                    if (!StringUtils.isEmpty(member.getName())) {
                        contentValues.put("name", member.getName());
                    }
                    if (!StringUtils.isEmpty(member.getMemberHash())) {
                        contentValues.put("member_hash", member.getMemberHash());
                    }
                    if (member.getType() != 0) {
                        contentValues.put("type", member.getType());
                    }
                    sqLiteDatabase.update("msg_group", contentValues, "id=?", new String[] { member.getGroupId() });
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error("sxzy", e.getMessage());
        } finally {
            // endTransaction is guarded because opening the database may have failed before the
            // transaction began.
            if (sqLiteDatabase != null) sqLiteDatabase.endTransaction();
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    public void saveGroups(List<MessageGroupMember> groupMembers) {
        // A list that Validators.isEmpty reports as empty returns before the lock is taken.
        if (Validators.isEmpty(groupMembers)) {
            return;
        }
        SQLiteDatabase sqLiteDatabase = null;
        try {
            lock.lock();
            sqLiteDatabase = openSQLiteDatabase();
            sqLiteDatabase.beginTransaction();
            for (MessageGroupMember member : groupMembers) {
                Cursor cursor = sqLiteDatabase.query("msg_group", new String[] { "id" }, "id=?",
                        new String[] { member.getGroupId() }, null, null, null);
                boolean exists = cursor.moveToNext();
                cursor.close();
                if (!exists) { // 不存在保存
                    sqLiteDatabase.insert("msg_group", null, member.toContentValues());
                    continue;
                }
                // Unlike saveGroup, an existing group whose name or hash is empty is skipped
                // entirely, so its is_muzzled is not updated here.
                if (StringUtils.isEmpty(member.getName()) || StringUtils.isEmpty(member.getMemberHash())) {
                    continue;
                }

                ContentValues contentValues = new ContentValues();
                if (!StringUtils.isEmpty(member.getName())) {
                    contentValues.put("name", member.getName());
                }
                if (!StringUtils.isEmpty(member.getMemberHash())) {
                    contentValues.put("member_hash", member.getMemberHash());
                }
                if (member.getType() != 0) {
                    contentValues.put("type", member.getType());
                }
                sqLiteDatabase.update("msg_group", contentValues, "id=?", new String[] { member.getGroupId() });
            }
            // There is no catch here. An exception skips this line, endTransaction rolls back
            // every insert and update of the call, and the exception then reaches the caller once
            // the database is closed and the lock released.
            sqLiteDatabase.setTransactionSuccessful();
        } finally {
            if (sqLiteDatabase != null) sqLiteDatabase.endTransaction();
            closeSQLiteDatabase();
            lock.unlock();
        }
    }
}
