/*
 * Opens a SQLite database at a path chosen from external storage or the app files directory. Every
 * construction runs the table commands from ReportMapSqlFactory. Each record operation is
 * forwarded to a ReportMapDBSqliteDAO that is bound to the one writable handle. After close() or
 * deleteDBFile() the field here is nulled, but dao still holds the old handle, so later operations
 * need a new instance.
 */
package com.evrerel.report.map.db.dao;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.text.TextUtils;

import com.evrerel.monitorlibrary.util.UtilsMethod;
import com.evrerel.report.map.db.util.ReportMapSqlFactory;
import com.evrerel.report.map.db.util.SDSQLiteOpenHelper;

import java.io.File;
import java.util.List;

public class ReportMapCRUD extends SDSQLiteOpenHelper{
    // 数据库名称
    public static final String DB_NAME = "report_map_db";
    /**
     * Writable handle opened in the constructor and passed to dao; close() drops it.
     */
    private SQLiteDatabase database = null;
    public ReportMapDBSqliteDAO dao = null;
    /**
     * Kept so deleteDBFile() can rebuild the same path the constructor gave to the helper.
     */
    private String dbDir = "";

    private Context context = null;

    /**
     * 构造函数，dir 决定数据库文件所在目录，见 buildDbPath()。
     */
    public ReportMapCRUD(Context context, String dir) {
        // The path comes from a static method because nothing on the instance may be used before
        // super() returns.
        super(context, buildDbPath(context, dir), null, 1);

        this.context = context;
        database = getWritableDatabase();
        dao = new ReportMapDBSqliteDAO(database);
        this.dbDir = dir;
        // onCreate is called directly, so the table commands run on every construction and not
        // only when the helper first creates the file.
        this.onCreate(database);
    }

    private void createTables(SQLiteDatabase db) {
        if (db != null) {
            // 建表
            List<String> se = ReportMapSqlFactory.getTableCommands();
            for (String str : se) {
                // Each command is tried on its own: a SQLException is printed and the remaining
                // commands still run.
                try {
                    db.execSQL(str);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 创建数据库路径 <p>
     * 有 SD 卡时:<br>
     * dir 为空: 路径为 外部存储/ots/版本号/detail_report <br>
     * 其它: 路径为 外部存储 + dir <br>
     * 无 SD 卡时为应用 files 目录，最后都拼上数据库名称。
     */
    private static String buildDbPath(Context c, String dir) {
        String target = "";
        if (UtilsMethod.checkSDCard()) {// sd卡存在
            if (TextUtils.isEmpty(dir)) {
                String version = UtilsMethod.getAPPVersionName(c, c.getPackageName());
                target = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + "ots" + File.separator + version
                        + "/detail_report";
            } else {
                // dir is appended with no separator, so it should begin with one: dir "/x/y" gives
                // <external storage>/x/y/report_map_db.
                target = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + dir;
            }
        } else {
            // Without external storage, dir is ignored and the database goes straight under the
            // files directory.
            target = c.getFilesDir().getAbsolutePath();
        }
        target += File.separator + DB_NAME;
        return target;
    }

    @Override
    public void close() {
        if (database != null) {
            database.close();
            database = null;
        }
    }

    public int delete(Object bean) {
        return dao.delete(bean);
    }

    public boolean deleteDBFile() {
        File file = new File(buildDbPath(context, dbDir));
        // deleteDatabase removes the file and its SQLite side files. If the file is still present,
        // it is deleted directly and that result replaces the first one. close() runs afterwards
        // either way.
        boolean result = SQLiteDatabase.deleteDatabase(file);
        if (file.exists()) {
            result = file.delete();
        }
        this.close();
        return result;
    }

    public Object insert(Object bean, boolean checkAnnotation) {
        return dao.insert(bean, checkAnnotation);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List queryAll(Object prototype, String orderBy) {
        return dao.loadAll(prototype, orderBy);
    }

    public Object queryByPosition(Object bean, int position) {
        return dao.queryByPosition(bean, position);
    }

    public Object queryByPrimaryKey(Object primaryKeyValue) {
        return dao.loadByPrimaryKey(primaryKeyValue);
    }

    public int updateByPrimaryKey(Object bean, boolean checkAnnotation) {
        return dao.updateByPrimaryKey(bean, checkAnnotation);
    }

}
