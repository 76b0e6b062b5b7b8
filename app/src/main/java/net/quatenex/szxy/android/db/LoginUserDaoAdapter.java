/*
 * Persists saved login accounts in the login_user table, with each account picked out by the pair
 * of region_id and username. Writes go through the inherited insert, update and delete helpers.
 * The three reads open the database themselves under the inherited lock and copy each cursor row
 * into a LoginUser. modifyLoginUser stamps modify_time, which is the column the list reads sort on
 * in descending order.
 */
package net.quatenex.szxy.android.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.entity.user.LoginUser;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.LogUtils;

/**
 * 登录用户数据库帮助类
 */
public class LoginUserDaoAdapter extends BasicDao {

    /**************************************数据的插入,修改,删除********************************************/
    public LoginUserDaoAdapter(Context context) {
        super(context);
    }

    /**
     * A null user is ignored without error; otherwise every value from toContentValues is inserted
     * as one new row.
     */
    public void addLoginUser(LoginUser u) {
        if (u != null) {
            insert("login_user", null, u.toContentValues());
        }
    }

    /**
     * Deletes only rows matching both region_id and username, so the same username in another
     * region is kept.
     */
    public void removeLoginUser(String regionId, String username) {
        delete("login_user", "region_id=? AND username=?", new String[] { regionId, username });
    }

    /**
     * Requires a non-null user whose region_id and username pick the row; only password,
     * auto_login and modify_time change, and creation_time stays as stored.
     */
    public void modifyLoginUser(LoginUser u) {
        ContentValues values = new ContentValues();
        values.put("password", u.getPassword());
        // Stored from a boolean; the readers turn it back with getInt != 0, so any nonzero value
        // counts as true.
        values.put("auto_login", u.isAutoLogin());
        // Written as text with DateUtils2.formatSecond and read back with DateUtils2.parseSecond,
        // so the two must use the same format.
        values.put("modify_time", DateUtils2.formatSecond(new Date()));

        update("login_user", values, "region_id=? AND username=?", new String[] { u.getRegionId(), u.getUsername() });
    }

    /**************************************数据的查询********************************************/

    public List<LoginUser> getLoginUsers(String regionId) {
        List<LoginUser> ret = new ArrayList<LoginUser>();

        // Any exception is only logged, so callers get the rows read before it, or an empty list,
        // and never see the exception.
        try {
            lock.lock();
            SQLiteDatabase sqliteDatabase = openSQLiteDatabase();

            // The database sorts on the stored modify_time value in descending order.
            Cursor cursor = sqliteDatabase.query("login_user", LoginUser.getColumnNames(), "region_id=?",
                    new String[] { regionId }, null, null, "modify_time desc");
            while (cursor.moveToNext()) {
                LoginUser w = new LoginUser();
                w.setRegionId(cursor.getString(cursor.getColumnIndex("region_id")));
                w.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                w.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                w.setAutoLogin(cursor.getInt(cursor.getColumnIndex("auto_login")) != 0);

                w.setCreationTime(DateUtils2.parseSecond(cursor.getString(cursor.getColumnIndex("creation_time"))));
                w.setModifyTime(DateUtils2.parseSecond(cursor.getString(cursor.getColumnIndex("modify_time"))));
                ret.add(w);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            // Running in finally, the close and unlock happen both after a normal read and after a
            // logged exception.
            closeSQLiteDatabase();
            lock.unlock();
        }

        return ret;
    }

    /**
     * Uses the same mapping as getLoginUsers but with no region filter, so accounts of every
     * region come back in one list sorted on modify_time.
     */
    public List<LoginUser> getAllLoginUsers() {
        List<LoginUser> ret = new ArrayList<LoginUser>();

        try {
            lock.lock();
            SQLiteDatabase sqliteDatabase = openSQLiteDatabase();

            Cursor cursor = sqliteDatabase.query("login_user", LoginUser.getColumnNames(), null, null, null, null,
                    "modify_time desc");
            while (cursor.moveToNext()) {
                LoginUser w = new LoginUser();
                w.setRegionId(cursor.getString(cursor.getColumnIndex("region_id")));
                w.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                w.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                w.setAutoLogin(cursor.getInt(cursor.getColumnIndex("auto_login")) != 0);
                w.setCreationTime(DateUtils2.parseSecond(cursor.getString(cursor.getColumnIndex("creation_time"))));
                w.setModifyTime(DateUtils2.parseSecond(cursor.getString(cursor.getColumnIndex("modify_time"))));
                ret.add(w);
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
        return ret;
    }

    /**
     * Returns null both when no row matches and when the query throws; if several rows match, only
     * the first is mapped.
     */
    public LoginUser getLoginUser(String regionId, String username) {

        LoginUser loginUser = null;
        try {
            lock.lock();
            SQLiteDatabase sqliteDatabase = openSQLiteDatabase();

            Cursor cursor = sqliteDatabase.query("login_user", LoginUser.getColumnNames(), "region_id=? AND username=?",
                    new String[] { regionId, username }, null, null, null);
            if (cursor.moveToFirst()) {
                loginUser = new LoginUser();

                loginUser.setRegionId(cursor.getString(cursor.getColumnIndex("region_id")));
                loginUser.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                loginUser.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                loginUser.setAutoLogin(cursor.getInt(cursor.getColumnIndex("auto_login")) != 0);

                loginUser.setCreationTime(DateUtils2.parseSecond(cursor.getString(cursor.getColumnIndex("creation_time"))));
                loginUser.setModifyTime(DateUtils2.parseSecond(cursor.getString(cursor.getColumnIndex("modify_time"))));
            }

            cursor.close();
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }

        return loginUser;
    }

    /**
     * 清空login_user表
     */
    public void deleteAllLoginUser() {
        delete("login_user", null, null);
    }

}
