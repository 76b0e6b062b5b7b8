/*
 * Callback pair that BasicDao2 calls on each row, key first, to build one map entry.
 */
package com.selmelia.andframe.bigapple.db.callback;

import android.database.Cursor;

import java.sql.SQLException;

/**
 * 键值映射：每一行映射为 Map 的一个键和值，rowNum 从0开始
 */
public interface MapRowMapper<K, V> {

    K mapRowKey(Cursor cursor, int rowNum) throws SQLException;

    V mapRowValue(Cursor cursor, int rowNum) throws SQLException;

}
