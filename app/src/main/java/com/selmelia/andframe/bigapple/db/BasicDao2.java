/*
 * Wraps the shared DBHelper database in lock-guarded query, insert, update and delete helpers.
 * Each public method takes the shared lock and opens the database through DBHelper's
 * reference-counted openDatabase. After its work, a finally block closes any cursor, then the
 * database, then unlocks, so the connection closes once the last nested user finishes. Row mappers
 * turn cursor rows into results, and their java.sql.SQLException is rethrown as
 * android.database.SQLException. Batch methods run all statements in one transaction that commits
 * only if the loop completes without throwing.
 */
package com.selmelia.andframe.bigapple.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.callback.MapRowMapper;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;

/**
 * DAO 基类，使用 {@link DBHelper} 初始化的数据库。子类直接操作数据库时按以下方式使用：
 * lock.lock(); openSQLiteDatabase(); ... finally closeSQLiteDatabase(); lock.unlock();
 */
public class BasicDao2 {

    /** 所有 DAO 共用同一把锁 */
    protected final Lock lock;

    public BasicDao2() {
        // The lock comes from the DBHelper instance current at construction, so init must have run
        // or this throws IllegalStateException. A DAO built before a later init keeps the earlier
        // instance's lock.
        this.lock = DBHelper.getInstance().getLock();
    }

    protected SQLiteDatabase openSQLiteDatabase() {
        // Each call raises DBHelper's open count and must be paired with exactly one
        // closeSQLiteDatabase.
        return DBHelper.getInstance().openDatabase();
    }

    protected void closeSQLiteDatabase() {
        DBHelper.getInstance().closeDatabase();
    }

    /**
     * 查询单行，没有结果时返回null
     */
    public <T> T query(String sql, String[] selectionArgs, SingleRowMapper<T> singleRowMapper) {
        Cursor cursor = null;
        // The lock is taken before the try. If opening the database throws, closeSQLiteDatabase
        // still runs, and the guard in closeDatabase keeps the count from going below zero.
        lock.lock();
        try {
            cursor = openSQLiteDatabase().rawQuery(sql, selectionArgs);
            T result = null;
            // Only the first row is mapped and any further rows are ignored; an empty result
            // returns null.
            if (cursor.moveToFirst()) {
                result = singleRowMapper.mapRow(cursor);
            }
            return result;
        } catch (SQLException e) {
            throw new android.database.SQLException(e.getMessage(), e);
        } finally {
            // The cursor is closed before the database it reads from, and the lock is released
            // last.
            closeCursor(cursor);
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /**
     * 查询多行
     */
    public <T> List<T> query(String sql, String[] selectionArgs, MultiRowMapper<T> multiRowMapper) {
        Cursor cursor = null;
        lock.lock();
        try {
            cursor = openSQLiteDatabase().rawQuery(sql, selectionArgs);
            // mapRows runs while the lock is held and the cursor is open; the cursor is closed
            // only after every row is mapped.
            return mapRows(cursor, multiRowMapper);
        } finally {
            closeCursor(cursor);
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /**
     * 查询多行，每行映射为 Map 的一个键值对（按查询顺序）
     */
    public <K, V> Map<K, V> query(String sql, String[] selectionArgs, MapRowMapper<K, V> mapRowMapper) {
        Cursor cursor = null;
        lock.lock();
        try {
            cursor = openSQLiteDatabase().rawQuery(sql, selectionArgs);
            // LinkedHashMap keeps query order. A repeated key overwrites the earlier value but
            // keeps its first position, so two rows with key 5 leave one entry holding the second
            // row's value.
            Map<K, V> result = new LinkedHashMap<K, V>();
            int rowNum = 0;
            while (cursor.moveToNext()) {
                // The key is mapped before the value, and both calls get the same rowNum, counted
                // from 0.
                result.put(mapRowMapper.mapRowKey(cursor, rowNum), mapRowMapper.mapRowValue(cursor, rowNum));
                rowNum++;
            }
            return result;
        } catch (SQLException e) {
            throw new android.database.SQLException(e.getMessage(), e);
        } finally {
            closeCursor(cursor);
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /**
     * 按表查询多行
     */
    public <T> List<T> query(String table, String[] columns, String selection, String[] selectionArgs,
            String groupBy, String having, String orderBy, MultiRowMapper<T> multiRowMapper) {
        Cursor cursor = null;
        lock.lock();
        try {
            // SQLiteDatabase.query builds the SELECT from the given parts; null parts are left
            // out.
            cursor = openSQLiteDatabase().query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
            return mapRows(cursor, multiRowMapper);
        } finally {
            closeCursor(cursor);
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    public long insert(String table, String nullColumnHack, ContentValues values) {
        lock.lock();
        try {
            // Returns the new row id, or -1 when SQLiteDatabase.insert reports an error.
            return openSQLiteDatabase().insert(table, nullColumnHack, values);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /**
     * 在一个事务中插入多行
     */
    public void insertBatch(String table, String nullColumnHack, List<ContentValues> valuesList) {
        lock.lock();
        try {
            SQLiteDatabase db = openSQLiteDatabase();
            // The transaction runs inside the lock and the open/close pair, so no other DAO call
            // interleaves. db.insert reports failure as -1 rather than throwing, so a failed row
            // is skipped while the others commit. A thrown exception skips
            // setTransactionSuccessful, and endTransaction then rolls back every row.
            db.beginTransaction();
            try {
                for (ContentValues values : valuesList) {
                    db.insert(table, nullColumnHack, values);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        lock.lock();
        try {
            // Returns the number of rows changed.
            return openSQLiteDatabase().update(table, values, whereClause, whereArgs);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /**
     * 执行一条带参数的更新语句（update/insert/delete）
     */
    public void update(String sql, Object[] bindArgs) {
        lock.lock();
        try {
            // execSQL returns nothing, so the count of affected rows is not available here.
            openSQLiteDatabase().execSQL(sql, bindArgs);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /**
     * 在一个事务中用每组参数执行同一条语句
     */
    public void updateBatch(String sql, List<Object[]> bindArgsList) {
        lock.lock();
        try {
            SQLiteDatabase db = openSQLiteDatabase();
            db.beginTransaction();
            try {
                for (Object[] bindArgs : bindArgsList) {
                    // Any execSQL failure throws and skips setTransactionSuccessful, so
                    // endTransaction rolls back every earlier statement in the batch.
                    db.execSQL(sql, bindArgs);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /**
     * 在一个事务中更新多行：第 i 个 values 用第 i 组 whereArgs
     */
    public void updateBatch(String table, List<ContentValues> valuesList, String whereClause, List<String[]> whereArgsList) {
        lock.lock();
        try {
            SQLiteDatabase db = openSQLiteDatabase();
            db.beginTransaction();
            try {
                // The loop runs over valuesList, so whereArgsList needs at least as many entries.
                // For example, 3 values with 2 arg sets throw IndexOutOfBoundsException at i=2 and
                // roll back the first two updates.
                for (int i = 0; i < valuesList.size(); i++) {
                    db.update(table, valuesList.get(i), whereClause, whereArgsList.get(i));
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        lock.lock();
        try {
            // Returns the number of rows deleted.
            return openSQLiteDatabase().delete(table, whereClause, whereArgs);
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /**
     * 在一个事务中用每组参数删除
     */
    public void deleteBatch(String table, String whereClause, List<String[]> whereArgsList) {
        lock.lock();
        try {
            SQLiteDatabase db = openSQLiteDatabase();
            db.beginTransaction();
            try {
                for (String[] whereArgs : whereArgsList) {
                    db.delete(table, whereClause, whereArgs);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } finally {
            closeSQLiteDatabase();
            lock.unlock();
        }
    }

    /**
     * rowNum starts at 0 and rises by one per row; an empty cursor gives an empty list, never
     * null.
     */
    private static <T> List<T> mapRows(Cursor cursor, MultiRowMapper<T> multiRowMapper) {
        List<T> result = new ArrayList<T>();
        try {
            int rowNum = 0;
            while (cursor.moveToNext()) {
                result.add(multiRowMapper.mapRow(cursor, rowNum++));
            }
        } catch (SQLException e) {
            throw new android.database.SQLException(e.getMessage(), e);
        }
        return result;
    }

    /**
     * The cursor stays null when rawQuery or query throws before assignment.
     */
    private static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
