/*
 * Keeps saved login credentials in the login_user table, keyed by region id and username. Saving
 * inserts a full row, and updateLoginPassword rewrites the password, auto-login flag and modify
 * time of the matching row. findLoginUser reads that row back by hand under the inherited lock,
 * opening and closing the database itself.
 */
package net.quatenex.szxy.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;

import java.util.Date;

import net.quatenex.szxy.android.entity.user.LoginUser;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.LogUtils;

public class LoginUserDao extends BasicDao2 {

    public void saveLoginUser(LoginUser loginUser) {
        if (loginUser == null) {
            return;
        }

        insert("login_user", null, loginUser.toContentValues());
    }

    public void updateLoginPassword(LoginUser loginUser) {
        ContentValues values = new ContentValues();
        values.put("password", loginUser.getPassword());
        // The boolean is stored as an integer. findLoginUser reads it back with 0 meaning false
        // and any other value meaning true.
        values.put("auto_login", loginUser.isAutoLogin());
        // modify_time is set to the current time formatted to seconds, and creation_time is left
        // unchanged.
        values.put("modify_time", DateUtils2.formatSecond(new Date()));
        update("login_user", values, "region_id=? AND username=?", new String[] {loginUser.getRegionId(), loginUser.getUsername()});
    }

    public LoginUser findLoginUser(String regionId, String username) {
        LoginUser loginUser = null;
        // Only the first row matching region and username is used. With no match, or when an
        // exception is thrown and logged, null is returned. The finally block closes the database
        // and releases the lock in both cases.
        try {
            lock.lock();
            SQLiteDatabase db = openSQLiteDatabase();

            Cursor cursor = db.query("login_user", LoginUser.getColumnNames(), "region_id=? AND username=?", 
                new String[] {regionId, username}, null, null, null);
            if (cursor.moveToFirst()) {
                loginUser = new LoginUser();
                loginUser.setRegionId(cursor.getString(cursor.getColumnIndex("region_id")));
                loginUser.setUsername(cursor.getString(cursor.getColumnIndex("username")));
                loginUser.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                loginUser.setAutoLogin(cursor.getInt(cursor.getColumnIndex("auto_login")) == 0 ? false : true);
                loginUser.setCreationTime(DateUtils2.parseSecond(cursor.getString(cursor.getColumnIndex("creation_time"))));
                loginUser.setModifyTime(DateUtils2.parseSecond(cursor.getString(cursor.getColumnIndex("modify_time"))));
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.error("sxzy", e.getMessage());
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
        return loginUser;
    }
}
