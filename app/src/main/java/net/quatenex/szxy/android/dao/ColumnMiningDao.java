/*
 * Records references to columns in su_column_mining as id and column_id pairs. These can be
 * counted per column or in total, listed, and removed in bulk by column id. ColumnRef carries the
 * data both ways: its toContentValues feeds inserts, and ColumnMiningRowMapper fills recordId and
 * columnId from each row.
 */
package net.quatenex.szxy.android.dao;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import net.quatenex.szxy.android.entity.column.ColumnRef;

public class ColumnMiningDao extends BasicDao2 {

    public void saveColumnMining(ColumnRef columnMining) {
        // Null input is ignored. Otherwise the record is inserted without checking for an existing
        // row.
        if (columnMining == null) {
            return;
        }

        insert("su_column_mining", null, columnMining.toContentValues());
    }

    public int countByColumnId(String columnId) {
        // A null or empty columnId returns 0 without querying. Otherwise count(*) yields one row
        // whose num alias is the number of reference rows for that column.
        if (Validators.isEmpty(columnId)) {
            return 0;
        }
        return (Integer) query("select count(*) num  from su_column_mining where column_id=?", new String[] { columnId }, new SingleRowMapper() {
            @Override
            public Object mapRow(Cursor cursor) throws SQLException {
                return mapCount(cursor);
            }

            public Integer mapCount(Cursor cursor) throws SQLException {
                return cursor.getInt(cursor.getColumnIndex("num"));
            }
        });
    }

    public int countColumnMining() {
        return (Integer) query("select count(*) num from su_column_mining", null, new SingleRowMapper() {
            @Override
            public Object mapRow(Cursor cursor) throws SQLException {
                return mapCount(cursor);
            }

            public Integer mapCount(Cursor cursor) throws SQLException {
                return cursor.getInt(cursor.getColumnIndex("num"));
            }
        });
    }

    public List<ColumnRef> listColumnMining() {
        return query("select * from su_column_mining", null, new ColumnMiningRowMapper());
    }

    public void deleteColumnMinings(Set<String> cpIds) {
        // A null or empty set returns at once. Matching is by column_id rather than record id, so
        // every reference row of each given column is removed in one statement.
        if (Validators.isEmpty(cpIds)) {
            return;
        }

        delete("su_column_mining", "column_id in " + SqlUtils.getInSQL(cpIds.size()), cpIds.toArray(new String[cpIds.size()]));
    }

    class ColumnMiningRowMapper implements MultiRowMapper {

        @Override
        public Object mapRow(Cursor cursor, int rowNum) throws SQLException {
            return mapColumnMining(cursor, rowNum);
        }

        public ColumnRef mapColumnMining(Cursor cursor, int rowNum) throws SQLException {
            ColumnRef columnMining = new ColumnRef();
            columnMining.setRecordId(cursor.getString(cursor.getColumnIndex("id")));
            columnMining.setColumnId(cursor.getString(cursor.getColumnIndex("column_id")));
            return columnMining;
        }
    }

}
