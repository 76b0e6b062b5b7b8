/*
 * Opens or creates a SQLite database at any file path and keeps one cached handle, following the
 * usual open-helper lifecycle. getWritableDatabase creates missing parent folders and runs
 * onCreate or onUpgrade in one transaction when the stored version differs. It then calls onOpen,
 * and close drops the cached handle.
 */
package com.evrerel.report.map.db.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;

import java.io.File;

/**
 * 与SQLiteOpenHelper相同的用法，但数据库文件放在给定的完整路径上（如SD卡）
 */
public abstract class SDSQLiteOpenHelper {
	private final Context mContext;
	private final String mPath;
	private final CursorFactory mFactory;
	private final int mNewVersion;

	private SQLiteDatabase mDatabase = null;
	/**
	 * This is true only while getWritableDatabase is opening, so a subclass hook that calls back
	 * into it fails instead of recursing.
	 */
	private boolean mIsInitializing = false;

	public SDSQLiteOpenHelper(Context context, String path, CursorFactory factory, int version) {
		if (version < 1)
			throw new IllegalArgumentException("Version must be >= 1, was " + version);
		mContext = context;
		mPath = path;
		mFactory = factory;
		mNewVersion = version;
	}

	public synchronized SQLiteDatabase getWritableDatabase() {
		// A cached handle is reused only while it is open and writable; otherwise a fresh one is
		// opened.
		if (mDatabase != null && mDatabase.isOpen() && !mDatabase.isReadOnly()) {
			return mDatabase;
		}
		if (mIsInitializing) {
			throw new IllegalStateException("getWritableDatabase called recursively");
		}
		boolean success = false;
		SQLiteDatabase db = null;
		try {
			mIsInitializing = true;
			File file = new File(mPath);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			db = SQLiteDatabase.openOrCreateDatabase(mPath, mFactory);
			int version = db.getVersion();
			if (version != mNewVersion) {
				db.beginTransaction();
				try {
					// Version 0 marks a new file, so onCreate runs. A stored 2 with a requested 3
					// calls onUpgrade(db, 2, 3). The version is written in the same transaction,
					// so a hook that throws keeps the old version.
					if (version == 0) {
						onCreate(db);
					} else {
						onUpgrade(db, version, mNewVersion);
					}
					db.setVersion(mNewVersion);
					db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
			}
			onOpen(db);
			success = true;
			return db;
		} finally {
			mIsInitializing = false;
			// Only a fully opened handle replaces the cache, and the older handle is closed; on
			// failure only the new handle is closed.
			if (success) {
				if (mDatabase != null) {
					try {
						mDatabase.close();
					} catch (Exception e) {
					}
				}
				mDatabase = db;
			} else {
				if (db != null)
					db.close();
			}
		}
	}

	public synchronized SQLiteDatabase getReadableDatabase() {
		return getWritableDatabase();
	}

	public synchronized void close() {
		if (mIsInitializing)
			throw new IllegalStateException("Closed during initialization");
		if (mDatabase != null && mDatabase.isOpen()) {
			mDatabase.close();
			mDatabase = null;
		}
	}

	public abstract void onCreate(SQLiteDatabase db);

	public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

	public void onOpen(SQLiteDatabase db) {
	}
}
