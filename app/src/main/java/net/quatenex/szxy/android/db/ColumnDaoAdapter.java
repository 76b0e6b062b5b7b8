/*
 * Keeps column entries in the su_column table, split by column_type and by the logged-in user id.
 * addBatchColumnAndClear replaces, per type key, all of a user's rows of that type with the given
 * list. getType2ColumnMap reads rows back per requested type into a map, newest publish_time
 * first, through the inner row mapper. addColumn and addBatchColumn insert entities as given and
 * set no user id on them. Rows the reader should see therefore need logined_user_id filled in
 * already.
 */
package net.quatenex.szxy.android.db;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.base.wpcf.util.DateUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.Column;

/**
 * 
 * 栏目数据
 * 
 */
public class ColumnDaoAdapter extends BasicDao2 {

    /**
     * Returns false only for a null column, and true after the insert call otherwise.
     */
    public boolean addColumn(Column column) {
        boolean result = false;
        if (column == null) {
            return result;
        }
        this.insert("su_column", null, column.toContentValues());
        result = true;
        return result;
    }

    /**
     * 
     * 批量添加
     * 
     * @param columnList
     */
    public void addBatchColumn(List<Column> columnList) {

        // A null or empty list returns without touching the database.
        if (columnList == null || columnList.size() == 0) {
            return;
        }

        for (Column column : columnList) {
            this.insert("su_column", null, column.toContentValues());
        }
    }

    /**
     * 
     * 先删除再添加
     * 
     * @param columnMap
     */
    public void addBatchColumnAndClear(Map<Integer, List<Column>> columnMap, String loginedUserId) {

        // For each type key, first deletes this user's rows of that type, then writes the new list
        // in one insertBatch call. Types missing from the map keep their rows. For example, {1:
        // [a, b]} replaces the user's type-1 rows with a and b and leaves type 2 unchanged.
        if (columnMap != null && columnMap.size() != 0) {
            for (Integer type : columnMap.keySet()) {
                this.delete("su_column", "logined_user_id=? and column_type=?",
                        new String[] { loginedUserId, type + "" });

                List<ContentValues> valuesList = new ArrayList<ContentValues>();
                for (Column column : columnMap.get(type)) {
                    // The user id is set on each entity before conversion, so the stored rows
                    // match the logined_user_id filter the reader uses.
                    column.setLoginedUserId(loginedUserId);
                    valuesList.add(column.toContentValues());
                }

                this.insertBatch("su_column", null, valuesList);
            }
        }
    }

    /**
     * Returns one entry per requested type, including an empty list for a type with no rows. A
     * type repeated in the array maps to the same key twice, and the later query result is kept.
     */
    @SuppressLint("UseSparseArrays")
    public Map<Integer, List<Column>> getType2ColumnMap(Integer[] columnTypes, String loginedUserId) {

        Map<Integer, List<Column>> type2ColumnListMap = new HashMap<Integer, List<Column>>();
        for (int type : columnTypes) {
            List<Column> columnList = new ArrayList<Column>();
            // The column type is bound first and the user id second, matching the two
            // placeholders.
            columnList = this.query(ColumnDaoAdapter.SQL_FIND_COLUMN_BY_TYPE, new String[] { type + "", loginedUserId },
                    new MultiRowColumnMapper());
            type2ColumnListMap.put(type, columnList);
        }
        return type2ColumnListMap;
    }

    /**
     * 栏目对象 MultiRowMapper
     * 
     * @ClassName: MultiRowColumnMapper
     */
    class MultiRowColumnMapper implements MultiRowMapper<Column> {

        @Override
        public Column mapRow(Cursor cursor, int position) throws SQLException {

            Column column = new Column();

            column.setId(cursor.getString(cursor.getColumnIndex("id")));
            column.setPictureUrl(cursor.getString(cursor.getColumnIndex("picture_url")));
            column.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            column.setContent(cursor.getString(cursor.getColumnIndex("content")));
            column.setColumnType(cursor.getInt(cursor.getColumnIndex("column_type")));
            column.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
            column.setSource(cursor.getString(cursor.getColumnIndex("source")));
            column.setSourceAuthor(cursor.getString(cursor.getColumnIndex("source_author")));
            column.setClickedCount(cursor.getInt(cursor.getColumnIndex("clicked_count")));
            column.setOrderNum(cursor.getString(cursor.getColumnIndex("order_num")));
            // publish_time is stored as text and parsed back by DateUtils.string2DateTime.
            column.setPublishTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("publish_time"))));
            column.setRegionId(cursor.getString(cursor.getColumnIndex("region_id")));
            column.setThirdPartUrl(cursor.getString(cursor.getColumnIndex("third_part_url")));

            return column;
        }

    }

    /**
     * Sorting by publish_time desc gives each type's list newest first.
     */
    private static final String SQL_FIND_COLUMN_BY_TYPE = "select * from su_column where column_type = ? and logined_user_id = ? order by publish_time desc";

}
