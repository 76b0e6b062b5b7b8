/*
 * Maps one cursor row to one list element; BasicDao2 calls it once per row.
 */
package com.selmelia.andframe.bigapple.db.callback;

import android.database.Cursor;

import java.sql.SQLException;

/**
 * 多行结果映射：对查询结果的每一行调用，rowNum 从0开始
 */
public interface MultiRowMapper<T> {

    T mapRow(Cursor cursor, int rowNum) throws SQLException;

}
