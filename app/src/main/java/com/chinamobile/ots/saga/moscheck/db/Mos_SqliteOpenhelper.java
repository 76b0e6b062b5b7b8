/*
 * Opens the SQLite database file "mossave" at schema version 1 and creates its one table,
 * mosstatus, when the file is first created.
 */
package com.chinamobile.ots.saga.moscheck.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @ClassName: Mos_SqliteOpenhelper
 * @Description: 数据库SQL操作
 */
public class Mos_SqliteOpenhelper extends SQLiteOpenHelper{
	
	public Mos_SqliteOpenhelper(Context context) {
		super(context, "mossave", null, 1);
	}

	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// All six columns are text with no key, so duplicate tags are allowed; readers index
		// columns by position, so keep this order.
		String sql = "create table mosstatus(time varchar(20),mostag varchar(30),mosscore varchar(20),appid varchar(50),audioid varchar(20),testmode varchar(20))";
		db.execSQL(sql);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
