/*
 * Maintains the msg_group_member table, which links group ids to member account ids, one row per
 * pair. saveMembers sorts a flat list of pairs by group and passes each group's set to
 * replaceMembers, which swaps out the stored member set for that group. addMembers only adds
 * missing pairs, and listMemberIds reads a group's account ids back. Each database method takes
 * the inherited lock, opens the database, and in finally closes it and releases the lock.
 */
package net.quatenex.szxy.android.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quatenex.szxy.android.entity.message.GroupAccount;
import net.quatenex.szxy.android.util.LogUtils;

public class MsgGroupMemberDao extends BasicDao2{
    public void saveMembers(List<GroupAccount> groupMembers) {
        if (Validators.isEmpty(groupMembers)) {
            return;
        }
        // Example: (g1,a), (g1,a), (g2,b) becomes g1 → {a} and g2 → {b}, because the HashSet drops
        // the repeated pair.
        Map<String, Set<String>> groupIdWithAccountIdSetMap = new HashMap<String, Set<String>>();
        for (GroupAccount member : groupMembers) {
            Set<String> set = groupIdWithAccountIdSetMap.get(member.getGroupId());
            if (set == null) {
                set = new HashSet<String>();
                groupIdWithAccountIdSetMap.put(member.getGroupId(), set);
            }
            set.add(member.getAccountId());
        }

        // Each group is replaced in its own call and transaction. replaceMembers logs a failure in
        // one group and this loop goes on with the rest, so groups already written stay committed;
        // groups not in the list keep their rows.
        for (Map.Entry<String, Set<String>> item : groupIdWithAccountIdSetMap.entrySet()) {
            replaceMembers(item.getKey(), item.getValue());
        }
    }

    /**
     * 获取群组成员ID
     * 
     * @param groupId
     * @return
     */
    public ArrayList<String> listMemberIds(String groupId) {
        // No sort order is given, so ids come back in the cursor's order; the list is empty when
        // there are no rows or the query fails.
        ArrayList<String> accountIds = new ArrayList<String>();
        try {
            lock.lock();
            Cursor cursor = openSQLiteDatabase().query("msg_group_member", GroupAccount.getColumnNames(), "group_id=?",
                    new String[] { groupId }, null, null, null);
            while (cursor.moveToNext()) {
                accountIds.add(cursor.getString(cursor.getColumnIndex("account_id")));
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.error("sxzy", e.getMessage());
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
        return accountIds;
    }

    /**
     * 群成员变更，对新成员保存，对已退出成员删除
     * 
     * @param groupId
     * @param accountIds
     */
    public void replaceMembers(String groupId, Set<String> accountIds) {
        // An empty or null set returns early, so this method never clears a group down to zero
        // members.
        if (accountIds == null || accountIds.size() == 0) {
            return;
        }
        SQLiteDatabase sqLiteDatabase = null;
        try {
            lock.lock();
            sqLiteDatabase = openSQLiteDatabase();
            sqLiteDatabase.beginTransaction();

            // The delete and the inserts run in one transaction. If any insert throws, the delete
            // is rolled back too, so the group keeps its previous members instead of ending up
            // half-written.
            sqLiteDatabase.delete("msg_group_member", "group_id=?", new String[] { groupId });

            for (String accountId : accountIds) {
                GroupAccount groupAccount = new GroupAccount(groupId, accountId);
                sqLiteDatabase.insert("msg_group_member", null, groupAccount.toContentValues());
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error("sxzy", e.getMessage());
        } finally {
            if (sqLiteDatabase != null) sqLiteDatabase.endTransaction();
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    public void addMembers(String groupId, Set<String> accountIds) {
        if (accountIds == null || accountIds.size() == 0) {
            return;
        }
        SQLiteDatabase sqLiteDatabase = null;
        try {
            lock.lock();
            sqLiteDatabase = openSQLiteDatabase();
            sqLiteDatabase.beginTransaction();
            // Unlike replaceMembers, existing members are kept and only pairs not yet stored are
            // inserted; the Set input means one call never carries the same account twice.
            for (String accountId : accountIds) {
                GroupAccount groupAccount = new GroupAccount(groupId, accountId);

                Cursor cursor = sqLiteDatabase.query("msg_group_member", GroupAccount.getColumnNames(),
                        "group_id=? AND account_id=?", new String[] { groupId, accountId }, null, null, null);
                boolean exists = cursor.moveToNext();
                cursor.close();
                // The lookup runs inside the transaction, so it also sees rows inserted earlier in
                // this loop.
                if (!exists) { // 不存在保存
                    sqLiteDatabase.insert("msg_group_member", null, groupAccount.toContentValues());
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error("sxzy", e.getMessage());
        } finally {
            if (sqLiteDatabase != null) sqLiteDatabase.endTransaction();
            closeSQLiteDatabase();
            lock.unlock();
        }
    }
}
