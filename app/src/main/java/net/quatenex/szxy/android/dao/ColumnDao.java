/*
 * Caches Column entries for each logged-in user in the su_column table and reads them back by
 * module type, column type, source text or user. Saving replaces a user's rows one module at a
 * time, so a load returns the list from the last save for that module. Most readers sort by
 * order_num ascending, and ColumnRowMapper turns each row into a Column. Click counts live in the
 * same rows; they can be overwritten, incremented inside SQL, or read as a maximum.
 */
package net.quatenex.szxy.android.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.base.wpcf.util.DateUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.column.Column;

import org.apache.commons.lang.StringUtils;

public class ColumnDao extends BasicDao2 {

    /**
     * For each module type key, the user's old rows for that module are deleted and then the new
     * list is inserted as one batch. A key whose list is null or empty still clears its module and
     * leaves it with no rows. Module types that are not keys are left untouched, and a null or
     * empty map does nothing.
     */
    public void saveColumns(Map<String, List<Column>> columnsMap, String loginedUserId) {
        if (columnsMap == null || columnsMap.size() == 0) {
            return;
        }
        for (String moduleType : columnsMap.keySet()) {
            delete("su_column", "logined_user_id=? and module_type=?", new String[] { loginedUserId, moduleType + "" });
            List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
            if (!Validators.isEmpty(columnsMap.get(moduleType))) {
                for (Column column : columnsMap.get(moduleType)) {
                    // Each column is stamped with the owning user before conversion, so the
                    // inserted row carries the logined_user_id that the loaders filter on. This
                    // also changes the caller's Column objects.
                    column.setLoginedUserId(loginedUserId);
                    contentValuesList.add(column.toContentValues());
                }
                insertBatch("su_column", null, contentValuesList);
            }
        }
    }

    /**
     * Runs one query per requested module type. A type with no cached rows gets no map entry, so
     * callers must handle a missing key rather than an empty list.
     */
    @SuppressLint("UseSparseArrays")
    public Map<String, List<Column>> loadColumnsByModules(String[] moduleTypes, String loginedUserId) {
        Map<String, List<Column>> columnsMap = new HashMap<String, List<Column>>();
        for (String moduleType : moduleTypes) {
            List<Column> columns = new ArrayList<Column>();
            String sql = "select * from su_column where module_type = ? and logined_user_id = ? order by order_num asc";
            columns = query(sql, new String[] { moduleType + "", loginedUserId }, new ColumnRowMapper());
            if (!Validators.isEmpty(columns)) {
                columnsMap.put(moduleType, columns);
            }
        }

        return columnsMap;
    }

    public List<Column> loadColumnsByModule(String moduleType, String loginedUserId) {
        List<Column> columns = new ArrayList<Column>();
        String sql = "select * from su_column where module_type = ? and logined_user_id = ? order by order_num asc";
        columns = query(sql, new String[] { moduleType + "", loginedUserId }, new ColumnRowMapper());
        return columns;
    }

    public List<Column> loadColumnsBySource(String moduleType, String loginedUserId, String requestSource) {
        List<Column> columns = new ArrayList<Column>();
        String sql = "select * from su_column where module_type = ? and logined_user_id = ? and source like ? order by order_num asc";
        // Matches source as a substring with LIKE: for requestSource "news" the pattern is
        // "%news%". Any % or _ inside requestSource also acts as a wildcard, and SQLite's LIKE
        // ignores ASCII letter case by default.
        columns = query(sql, new String[] { moduleType + "", loginedUserId, "%" + requestSource + "%" }, new ColumnRowMapper());
        return columns;
    }

    /**
     * The cached columns of one column type (ColumnTypeEnum value) for the user, in ascending order_num.
     */
    public List<Column> getColumns(int columnType, String loginedUserId) {
        String sql = "select * from su_column where column_type = ? and logined_user_id = ? order by order_num asc";
        return query(sql, new String[] { columnType + "", loginedUserId }, new ColumnRowMapper());
    }

    public List<Column> loadColumnsByUser(String loginedUserId) {
        List<Column> columns = new ArrayList<Column>();
        // Returns every cached column of the user across all modules. There is no ORDER BY, so
        // rows come back in whatever order SQLite yields.
        String sql = "select * from su_column where logined_user_id = ?";
        columns = query(sql, new String[] { loginedUserId }, new ColumnRowMapper());
        return columns;
    }

    /**
     * Takes the title from the first row in order_num order. When a module has no rows, or that
     * row's title is empty, the module type string itself is used, so type "news" with nothing
     * stored maps to "news". Every requested type therefore gets an entry.
     */
    public Map<String, String> loadModuleTitles(String[] moduleTypes, String loginedUserId) {
        Map<String, String> titlesMap = new HashMap<String, String>();
        for (String moduleType : moduleTypes) {
            List<Column> columns = new ArrayList<Column>();
            String sql = "select * from su_column where module_type = ? and logined_user_id = ? order by order_num asc";
            columns = query(sql, new String[] { moduleType + "", loginedUserId }, new ColumnRowMapper());
            if (!Validators.isEmpty(columns) && !StringUtils.isEmpty(columns.get(0).getTitle())) {
                titlesMap.put(moduleType, columns.get(0).getTitle());
            } else {
                titlesMap.put(moduleType, moduleType);
            }
        }
        return titlesMap;
    }

    class ColumnRowMapper implements MultiRowMapper {

        @Override
        public Object mapRow(Cursor cursor, int rowNum) throws SQLException {
            return mapColumn(cursor, rowNum);
        }

        public Column mapColumn(Cursor cursor, int rowNum) throws SQLException {
            Column column = new Column();
            column.setId(cursor.getString(cursor.getColumnIndex("id")));
            column.setTitle(cursor.getString(cursor.getColumnIndex("title")));
            column.setColumnType(cursor.getInt(cursor.getColumnIndex("column_type")));
            column.setSource(cursor.getString(cursor.getColumnIndex("source")));
            column.setContent(cursor.getString(cursor.getColumnIndex("content")));
            column.setPictureUrl(cursor.getString(cursor.getColumnIndex("picture_url")));
            column.setClickedCount(cursor.getInt(cursor.getColumnIndex("clicked_count")));
            // publish_time is parsed from stored text into a date, while start_time and end_time
            // are kept as raw strings.
            column.setPublishTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("publish_time"))));
            column.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
            column.setSourceAuthor(cursor.getString(cursor.getColumnIndex("source_author")));
            column.setOrderNum(cursor.getInt(cursor.getColumnIndex("order_num")));
            column.setRegionId(cursor.getString(cursor.getColumnIndex("region_id")));
            column.setThirdPartUrl(cursor.getString(cursor.getColumnIndex("third_part_url")));
            column.setNickname(cursor.getString(cursor.getColumnIndex("nick_name")));
            column.setHashCode(cursor.getString(cursor.getColumnIndex("hash_code")));
            column.setDetailIntro(cursor.getString(cursor.getColumnIndex("detail_intro")));
            column.setChannelPlace(cursor.getInt(cursor.getColumnIndex("channel_place")));
            column.setNeedToken(cursor.getInt(cursor.getColumnIndex("need_token")));
            column.setAppPictureUrl1(cursor.getString(cursor.getColumnIndex("app_picture_url1")));
            column.setAppPictureUrl2(cursor.getString(cursor.getColumnIndex("app_picture_url2")));
            column.setCpId(cursor.getString(cursor.getColumnIndex("cp_id")));
            column.setModuleType(cursor.getString(cursor.getColumnIndex("module_type")));
            column.setStartTime(cursor.getString(cursor.getColumnIndex("start_time")));
            column.setEndTime(cursor.getString(cursor.getColumnIndex("end_time")));

            return column;
        }

    }

    /**
     * Overwrites the count with an absolute value, unlike addClickedCount, which adjusts the value
     * inside SQL.
     */
    public void setClickedCount(String columnId, int clickedCount) {
        ContentValues values = new ContentValues();
        values.put("clicked_count", clickedCount);
        update("su_column", values, "id=?", new String[] { columnId });
    }

    public void addClickedCount(String columnId, int delta) {
        // The increment happens within a single UPDATE, so the new value is computed from the
        // stored one without reading it into Java first. A row at 5 with delta 2 becomes 7, and a
        // negative delta lowers the count. Nothing changes when columnId matches no row.
        update("update su_column set clicked_count = clicked_count + ? where id = ?", new Object[] {delta, columnId});
    }

    public int getMaxClickedCount(String cpId) {
        // A null or empty cpId returns 0 without querying. Otherwise the query takes
        // max(clicked_count) over rows whose id equals cpId and reads the max_clicked_count alias
        // as an int.
        if (Validators.isEmpty(cpId)) {
            return 0;
        }
        return (Integer) query("select max(clicked_count) max_clicked_count from su_column where id = ?", new String[] { cpId }, new SingleRowMapper() {
            @Override
            public Object mapRow(Cursor cursor) throws SQLException {
                return mapMaxClickedCount(cursor);
            }

            public Integer mapMaxClickedCount(Cursor cursor) throws SQLException {
                return cursor.getInt(cursor.getColumnIndex("max_clicked_count"));
            }
        });
    }

}
