/*
 * BasicDao2.query calls this at most once, on the first row.
 */
package com.selmelia.andframe.bigapple.db.callback;

import android.database.Cursor;

import java.sql.SQLException;

/**
 * 单行结果映射：只对查询结果的第一行调用
 */
public interface SingleRowMapper<T> {

    T mapRow(Cursor cursor) throws SQLException;

}
