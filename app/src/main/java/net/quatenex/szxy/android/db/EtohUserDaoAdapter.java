/*
 * Keeps a local etoh_user table in step with EtohUser objects and reads users back by account id.
 * Each method builds a quoted, comma-separated IN list from the ids. It holds the inherited lock
 * from before opening the database until after closing it in finally. The write path updates rows
 * that already exist and inserts the remaining users inside one transaction.
 */
package net.quatenex.szxy.android.db;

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
import com.selmelia.andframe.bigapple.utils.DateUtils;
import net.quatenex.szxy.android.util.LogUtils;

public class EtohUserDaoAdapter extends BasicDao2 {

    /**
     * 添加或修改本地用户数据
     * 
     * @param etohUsers 用户数据
     */
    public void addOrModifyEtohUsers(EtohUser... etohUsers) {
        // Null or empty input returns before the lock is taken, so this method never builds an
        // empty IN list.
        if (etohUsers == null || etohUsers.length == 0) {
            return;
        }

        SQLiteDatabase db = null;
        try {
            lock.lock();
            db = openSQLiteDatabase();
            db.beginTransaction();

            // Keyed by account id, so duplicate ids collapse and the last object given for an id
            // wins; entries still here after the update loop are the ones to insert.
            Map<String, EtohUser> accountId2EtohUserMap = new HashMap<String, EtohUser>();
            StringBuilder inStr = new StringBuilder("(");
            for (EtohUser eu : etohUsers) {
                accountId2EtohUserMap.put(eu.getAccountId(), eu);
                // 转义单引号，防止SQL注入
                inStr.append("'").append(String.valueOf(eu.getAccountId()).replace("'", "''")).append("'").append(",");
            }
            // Drops the trailing comma: for ids a and o'b the builder goes from ( to ('a','o''b',
            // and becomes ('a','o''b') after the next append. A null id is written as the text
            // 'null'.
            inStr.deleteCharAt(inStr.length() - 1);
            inStr.append(")");
            // Only rows whose account_id is in the list come back, so each returned row marks an
            // id that already exists locally.
            Cursor cursor = db.query("etoh_user", EtohUser.getColumnNames(), "account_id IN"
                    + inStr.toString(), null, null, null, null);// 查询数据库中已存在的记录
            while (cursor.moveToNext()) {
                String accountId = cursor.getString(cursor.getColumnIndex("account_id"));
                // Removing rather than getting leaves only new ids in the map for the insert loop
                // below.
                EtohUser eu = accountId2EtohUserMap.remove(accountId);// 从map中移除表示已处理

                // Only name, ext_info, head_icon_url and update_time are rewritten; the other
                // stored columns of an existing user keep their old values.
                ContentValues values = new ContentValues();// 更新记录
                values.put("ext_info", eu.getExtInfo());
                values.put("name", eu.getName());
                // update_time is stamped with the current time, not with any time carried by the
                // object.
                values.put("update_time", DateUtils.date2StringBySecond(new Date()));
                values.put("head_icon_url", eu.getHeadIconUrl());
                db.update("etoh_user", values, "account_id=?", new String[] {
                        accountId });
            }

            // Ids that matched no row remain in the map and become new rows built from each
            // object's own content values.
            for (EtohUser ne : accountId2EtohUserMap.values()) {// 插入新用户
                db.insert("etoh_user", null, ne.toContentValues());
            }

            cursor.close();
            // There is no catch, so an exception skips this line. The finally block then ends the
            // transaction unmarked, which rolls back every update and insert, and the exception
            // reaches the caller after the lock is released.
            db.setTransactionSuccessful();

        } finally {
            if (db != null) {
                db.endTransaction();
            }
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    public Map<String, EtohUser> getEtohUsers(String... accountIds) {
        // Null or empty input gives a new, mutable empty map without touching the database.
        if (accountIds == null || accountIds.length == 0) {
            return new HashMap<String, EtohUser>();
        }
        StringBuilder inSql = new StringBuilder("(");
        for (String pair : accountIds) {
            // 转义单引号，防止SQL注入
            inSql.append("'").append(String.valueOf(pair).replace("'", "''")).append("'").append(",");
        }
        inSql.deleteCharAt(inSql.length() - 1);
        inSql.append(")");

        Map<String, EtohUser> accountId2EtohUserMap = new HashMap<String, EtohUser>();
        try {
            lock.lock();
            SQLiteDatabase db = openSQLiteDatabase();
            Cursor cursor = db.query("etoh_user", EtohUser.getColumnNames(), "account_id IN"
                    + inSql.toString(), null, null, null, null);

            // Each row becomes a fresh EtohUser keyed by its account_id; requested ids with no row
            // are simply absent from the map.
            while (cursor.moveToNext()) {
                EtohUser etohUser = new EtohUser();

                etohUser.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
                etohUser.setExtInfo(cursor.getString(cursor.getColumnIndex("ext_info")));
                etohUser.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                // is_friend is stored as an integer; only 1 reads as true, and any other value
                // reads as false.
                etohUser.setFriend(cursor.getInt(cursor.getColumnIndex("is_friend")) == 1);
                etohUser.setName(cursor.getString(cursor.getColumnIndex("name")));
                etohUser.setOwnerType(cursor.getInt(cursor.getColumnIndex("owner_type")));
                etohUser.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
                etohUser.setUpdateTime(DateUtils.string2DateTime(cursor.getString(cursor
                        .getColumnIndex("update_time"))));
                etohUser.setHeadIconUrl(cursor.getString(cursor.getColumnIndex("head_icon_url")));

                accountId2EtohUserMap.put(etohUser.getAccountId(), etohUser);
            }
            cursor.close();

        } catch (Exception e) {
            // Errors are logged and swallowed, so the caller gets whatever users were read before
            // the failure, possibly none.
            LogUtils.error(e);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }

        return accountId2EtohUserMap;
    }

    /**
     * 获取已存在的etoh用户
     * 
     * @param accountIds
     *            要查询的accountId
     * @return 本地已存在的accountId集合
     */
    public Set<String> getExistAccountIds(String... accountIds) {
        // Unlike the other two methods, there is no empty-input check here, so callers should pass
        // at least one id.
        StringBuilder inStr = new StringBuilder("(");
        for (String accountId : accountIds) {
            // 转义单引号，防止SQL注入
            inStr.append("'").append(String.valueOf(accountId).replace("'", "''")).append("'").append(",");
        }
        inStr.deleteCharAt(inStr.length() - 1);
        inStr.append(")");

        Set<String> set = new HashSet<String>();
        try {
            lock.lock();
            SQLiteDatabase db = openSQLiteDatabase();
            // Only account_id is fetched, since the result is just the set of ids already stored.
            Cursor cursor = db.query("etoh_user", new String[] { "account_id" },
                    "account_id IN" + inStr.toString(), null, null, null, null);
            while (cursor.moveToNext()) {
                String accountId = cursor.getString(cursor.getColumnIndex("account_id"));
                set.add(accountId);
            }
            cursor.close();
        } catch (Exception e) {
            // As in getEtohUsers, a failure is logged and the partly filled set is returned.
            LogUtils.error(e);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
        return set;
    }
}
