/*
 * Opens a SQLite file named report_db through SDSQLiteOpenHelper and exposes generic insert,
 * delete, update and query methods that forward model objects to a ReportMapDBSqliteDAO. The
 * constructor opens the writable database at once and runs the table commands from
 * ReportDBSqlFactory, so an instance is usable as soon as it exists. deleteDBFile closes the
 * connection before removing the file.
 */
package com.chinamobile.ots.engine.auto.db.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.engine.auto.db.util.ReportDBSqlFactory;
import com.evrerel.report.map.db.dao.ReportMapDBSqliteDAO;
import com.evrerel.report.map.db.util.SDSQLiteOpenHelper;

import java.io.File;
import java.util.List;

/**
 * 自动化测试报告数据库（report_db），位置见 buildDbPath()
 */
public class ReportDBCRUD extends SDSQLiteOpenHelper {
	// 数据库名称
	public static final String DB_NAME = "report_db";
	private SQLiteDatabase database = null;
	private ReportMapDBSqliteDAO dao = null;
	private String dbDir = "";
	private Context context = null;

	public ReportDBCRUD(Context context, String dir) {
		super(context, buildDbPath(context, dir), null, 1);
		this.context = context;
		this.dbDir = dir;
		database = getWritableDatabase();
		dao = new ReportMapDBSqliteDAO(database);
		// onCreate is called directly, so the table commands run even when the file already
		// existed. A failing command is printed and skipped, and the rest still run.
		this.onCreate(database);
	}

	/**
	 * dir 为空: OTS详细报告目录；其它: dir 本身；最后拼上数据库名称
	 */
	private static String buildDbPath(Context c, String dir) {
		String target;
		// A dir of /sdcard/x gives /sdcard/x/report_db, while a null or empty dir uses the OTS
		// report directory.
		if (TextUtils.isEmpty(dir)) {
			target = OTSDirManager.getFullPath(OTSDirManager.OTS_REPORT_DIR);
		} else {
			target = dir;
		}
		return target + File.separator + DB_NAME;
	}

	private void createTables(SQLiteDatabase db) {
		if (db != null) {
			List<String> se = ReportDBSqlFactory.getTableCommands();
			for (String str : se) {
				try {
					db.execSQL(str);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	/**
	 * This is left empty because the version is fixed at 1 and the constructor applies the tables
	 * itself.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	@Override
	public void close() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	public boolean deleteDBFile() {
		// The path is rebuilt from the saved dir, so it matches the one used at construction.
		// Closing first releases the open handle before the file and its companion files are
		// deleted.
		File file = new File(buildDbPath(context, dbDir));
		this.close();
		return SQLiteDatabase.deleteDatabase(file);
	}

	@SuppressWarnings("unchecked")
	public <T> T insert(T model, boolean createPrimaryKey) {
		return (T) dao.insert(model, createPrimaryKey);
	}

	public <T> int delete(T model) {
		return dao.delete(model);
	}

	@SuppressWarnings("unchecked")
	public <T> T queryByPrimaryKey(T model) {
		return (T) dao.loadByPrimaryKey(model);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> queryAll(T model, String orderBy) {
		return dao.loadAll(model, orderBy);
	}

	public int updateByPrimaryKey(Object model, boolean ignoreModelNull) {
		return dao.updateByPrimaryKey(model, ignoreModelNull);
	}

	@SuppressWarnings("unchecked")
	public <T> T queryByPosition(T model, int position) {
		return (T) dao.queryByPosition(model, position);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> queryByCondition(T model, String[] selects, String selection,
			String[] selectionArgs, String groupBy, String having, String orderBy) {
		return dao.queryByCondition(model, selects, selection, selectionArgs, groupBy, having, orderBy);
	}
}
