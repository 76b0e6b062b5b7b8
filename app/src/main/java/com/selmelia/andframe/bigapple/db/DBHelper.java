/*
 * Keeps one process-wide SQLiteOpenHelper created by init, plus a lock and a reference-counted
 * connection that the DAO classes share. openDatabase and closeDatabase count nested users and
 * close the underlying database when the count returns to zero. When the database is first
 * created, onCreate runs the statements from the asset named after the database plus ".sql".
 * Upgrades do nothing.
 */
package com.selmelia.andframe.bigapple.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 数据库帮助类：程序启动时调用 init 一次。建库时执行 assets 中 "&lt;name&gt;.sql" 的语句（每条以 ';' 结尾）
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String TAG = "DBHelper";

    private static DBHelper instance;

    /** 所有 DAO 共用的锁 */
    private final Lock lock = new ReentrantLock();
    private final Context context;
    private final String name;

    private SQLiteDatabase database;
    private int openCount;

    private DBHelper(Context context, String name, int version) {
        super(context, name, null, version);
        this.context = context;
        this.name = name;
    }

    /**
     * 初始化数据库
     */
    public static synchronized void init(int version, String name, Context context) {
        if (instance != null) {
            instance.close();
        }
        // The application context is used when available, so the static instance does not hold an
        // Activity. Any previous helper is closed first.
        instance = new DBHelper(context.getApplicationContext() != null ? context.getApplicationContext() : context, name, version);
    }

    static DBHelper getInstance() {
        if (instance == null) {
            throw new IllegalStateException("请先调用 DBHelper.init 初始化数据库");
        }
        return instance;
    }

    Lock getLock() {
        return lock;
    }

    /**
     * 打开数据库，与 {@link #closeDatabase()} 成对调用；最后一次关闭时才真正关闭
     */
    synchronized SQLiteDatabase openDatabase() {
        // A fresh handle is fetched when nobody holds one or the old one was closed; otherwise
        // nested callers share it. For example, two opens give a count of 2 and one database.
        if (openCount == 0 || database == null || !database.isOpen()) {
            database = getWritableDatabase();
        }
        openCount++;
        return database;
    }

    synchronized void closeDatabase() {
        if (openCount > 0) {
            openCount--;
        }
        // Closing only at zero lets nested DAO calls on one thread, allowed by the reentrant lock,
        // share one connection. Extra closes are absorbed by the guard above.
        if (openCount == 0 && database != null) {
            database.close();
            database = null;
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String fileName = name + ".sql";
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder statement = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                String trimmed = line.trim();
                // Blank lines and whole lines starting with -- are dropped; a -- after SQL on the
                // same line is kept.
                if (trimmed.length() == 0 || trimmed.startsWith("--")) {
                    continue;
                }
                statement.append(line).append('\n');
                // A statement ends at a line whose trimmed text ends with ';'. Two statements on
                // one line therefore reach execSQL together.
                if (trimmed.endsWith(";")) {
                    execStatement(db, statement);
                    statement.setLength(0);
                }
            }
            // Flushes a final statement that has no trailing ';'; an empty builder does nothing.
            execStatement(db, statement);
        } catch (IOException e) {
            // A missing or unreadable script is only logged, so creation continues with whatever
            // statements already ran.
            Log.w(TAG, "读取建库脚本失败：" + fileName, e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    private static void execStatement(SQLiteDatabase db, StringBuilder statement) {
        String sql = statement.toString().trim();
        // Trailing semicolons, even repeated ones such as ";;", are removed before execSQL.
        while (sql.endsWith(";")) {
            sql = sql.substring(0, sql.length() - 1).trim();
        }
        if (sql.length() > 0) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 不做升级处理
    }
}
