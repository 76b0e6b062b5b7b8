/*
 * Caches EtohUser records in the etoh_user table, keyed by account id. saveUsers upserts a batch
 * in one transaction, updating the profile fields of stored users and inserting the rest.
 * loadUsersByAccountIds and findExistingAccountIds read back full users or only the stored ids.
 * Each method builds the account_id IN list from quoted literals with single quotes doubled, takes
 * the inherited lock, and opens and closes the database itself.
 */
package net.quatenex.szxy.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.LogUtils;

public class UserDao extends BasicDao2 {

    public void saveUsers(EtohUser... users) {
        // Null or empty input returns before the lock is taken.
        if (users == null || users.length == 0) {
            return;
        }
        SQLiteDatabase db = null;
        try {
            lock.lock();
            // 开始一个事务
            db = openSQLiteDatabase();
            // The transaction makes all updates and inserts land together. If anything throws,
            // setTransactionSuccessful is skipped and endTransaction in the finally block rolls
            // back the whole batch, after which the exception reaches the caller.
            db.beginTransaction();

            // The map is keyed by account id, so when the same id appears twice in users, the
            // later entry wins and only it is saved.
            Map<String, EtohUser> userMap = new HashMap<String, EtohUser>();
            StringBuilder accountIdSb = new StringBuilder();
            accountIdSb.append("(");
            for(EtohUser etohUser : users) {
                userMap.put(etohUser.getAccountId(), etohUser);
                accountIdSb.append("'");
                // Doubling single quotes keeps each literal intact, so O'Neil becomes 'O''Neil'. A
                // null id becomes the text null through String.valueOf.
                accountIdSb.append(String.valueOf(etohUser.getAccountId()).replace("'", "''"));
                accountIdSb.append("'");
                accountIdSb.append(",");
            }
            // Drops the comma after the last id before the list is closed, so ('a','b', becomes
            // ('a','b' and then ('a','b').
            accountIdSb.deleteCharAt(accountIdSb.length() - 1);
            accountIdSb.append(")");

            Cursor cursor = db.query("etoh_user", EtohUser.getColumnNames(), "account_id IN" + accountIdSb.toString(),
                null, null, null, null);
            // 库中已有的用户只更新资料
            while (cursor.moveToNext()) {
                String accountId = cursor.getString(cursor.getColumnIndex("account_id"));
                // Removing each matched user from the map is what separates stored users from new
                // ones: whatever remains after the loop is inserted below.
                EtohUser user = userMap.remove(accountId);
                ContentValues values = new ContentValues();
                // Stored rows get only ext_info, name, head icon URL and a fresh update_time.
                // Other stored columns, such as is_friend and owner_type, are left unchanged.
                values.put("ext_info", user.getExtInfo());
                values.put("name", user.getName());
                values.put("update_time", DateUtils2.formatSecond(new Date()));
                values.put("head_icon_url", user.getHeadIconUrl());
                db.update("etoh_user", values, "account_id=?", new String[] { accountId });
            }

            // 剩下的是新用户，直接插入
            for(EtohUser user : userMap.values()) {
                // Remaining users are inserted with all the fields from toContentValues.
                db.insert("etoh_user", null, user.toContentValues());
            }
            cursor.close();
            // 设置事务标志为成功
            db.setTransactionSuccessful();
        } finally {
            if (db != null) {
                db.endTransaction();
            }
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    public Map<String, EtohUser> loadUsersByAccountIds(String... accountIds) {
        // Null or empty input returns an empty map without touching the database.
        if (accountIds == null || accountIds.length == 0) {
            return new HashMap<String, EtohUser>();
        }
        StringBuilder accountIdSb = new StringBuilder();
        accountIdSb.append("(");
        for(String id : accountIds) {
            accountIdSb.append("'");
            accountIdSb.append(String.valueOf(id).replace("'", "''"));
            accountIdSb.append("'");
            accountIdSb.append(",");
        }
        accountIdSb.deleteCharAt(accountIdSb.length() - 1);
        accountIdSb.append(")");

        Map<String, EtohUser> userMap = new HashMap<String, EtohUser>();
        // Any exception is logged, and the map is returned with whatever rows were read before it.
        // The database is closed and the lock released in either case.
        try {
            lock.lock();
            SQLiteDatabase db = openSQLiteDatabase();
            Cursor cursor = db.query("etoh_user", EtohUser.getColumnNames(), "account_id IN" + accountIdSb.toString(),
                null, null, null, null);
            while (cursor.moveToNext()) {
                EtohUser user = new EtohUser();
                user.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
                user.setExtInfo(cursor.getString(cursor.getColumnIndex("ext_info")));
                user.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                // Only a stored 1 counts as a friend; any other value reads as false.
                user.setFriend(cursor.getInt(cursor.getColumnIndex("is_friend")) == 1);
                user.setName(cursor.getString(cursor.getColumnIndex("name")));
                user.setOwnerType(cursor.getInt(cursor.getColumnIndex("owner_type")));
                user.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                user.setUpdateTime(DateUtils2.parseSecond(cursor.getString(cursor.getColumnIndex("update_time"))));
                user.setHeadIconUrl(cursor.getString(cursor.getColumnIndex("head_icon_url")));
                userMap.put(user.getAccountId(), user);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.error("sxzy", e.getMessage());
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
        return userMap;
    }

    /**
     * Returns the subset of the given account ids that already have a row, reading only the
     * account_id column. Query errors are logged, and the ids collected so far are returned.
     */
    public Set<String> findExistingAccountIds(String... accountIds) {
        StringBuilder accountIdSb = new StringBuilder();
        accountIdSb.append("(");
        for(String id : accountIds) {
            accountIdSb.append("'");
            accountIdSb.append(String.valueOf(id).replace("'", "''"));
            accountIdSb.append("'");
            accountIdSb.append(",");
        }
        accountIdSb.deleteCharAt(accountIdSb.length() - 1);
        accountIdSb.append(")");

        Set<String> accountIdSet = new HashSet<String>();
        try {
            lock.lock();
            SQLiteDatabase db = openSQLiteDatabase();
            Cursor cursor = db.query("etoh_user", new String[] { "account_id" }, "account_id IN" + accountIdSb.toString(),
                null, null, null, null);
            while (cursor.moveToNext()) {
                accountIdSet.add(cursor.getString(cursor.getColumnIndex("account_id")));
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.error("sxzy", e.getMessage());
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
        return accountIdSet;
    }
}
