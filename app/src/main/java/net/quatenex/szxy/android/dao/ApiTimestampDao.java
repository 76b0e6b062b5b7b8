/*
 * Stores one timestamp row per API name in the api_timestamp table. save first calls findByApiName
 * to decide whether to update the stored row or insert a new one. The nested mappers turn the
 * single returned cursor row back into an ApiTimestamp, parsing the stored time strings into
 * dates.
 */
package net.quatenex.szxy.android.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.DateUtils;

import java.sql.SQLException;
import java.util.Date;

import net.quatenex.szxy.android.entity.apirequest.ApiTimestamp;

public class ApiTimestampDao extends BasicDao2 {

    public void save(ApiTimestamp timestamp) {
        if (timestamp == null) {
            return;
        }
        // A null result means no row exists for this name yet, so the else branch inserts one.
        ApiTimestamp localTimestamp = findByApiName(timestamp.getApiName());
        if (localTimestamp != null) {
            ContentValues values = new ContentValues();
            // A missing modify time falls back to the current moment, so the updated row always
            // gets a timestamp, formatted to seconds.
            Date modifyTime = timestamp.getModifyTime() == null ? new Date()
                    : timestamp.getModifyTime();
            values.put("modify_time",
                    DateUtils.date2StringBySecond(modifyTime));
            values.put("request_time", timestamp.getRequestTime());
            // Only modify_time and request_time change; id, api_name and creation_time keep their
            // stored values.
            this.update("api_timestamp", values, "api_name=?",
                    new String[] { localTimestamp.getApiName() });
        }
        else {
            this.insert("api_timestamp", null, timestamp.toContentValues());
        }

    }

    public ApiTimestamp findByApiName(String apiName) {
        // Sorting by modify_time descending with limit 0,1 returns the newest row when several
        // share a name.
        String sql = "select * from api_timestamp where api_name = ? order by modify_time desc limit 0,1";
        return (ApiTimestamp) this.query(sql, new String[] { apiName },
                new ApiTimestampMapper());
    }

    class ApiTimestampMapper implements SingleRowMapper {

        @Override
        public Object mapRow(Cursor rs) throws SQLException {
            return readRow(rs);
        }

        public ApiTimestamp readRow(Cursor rs) throws SQLException {
            // Row number 1 is passed because the single-row path reuses the multi-row reader,
            // which ignores rowNum.
            return new ApiTimestampRowMapper().readRow(rs, 1);
        }

        class ApiTimestampRowMapper implements MultiRowMapper {
            @Override
            public Object mapRow(Cursor rs, int rowNum) throws SQLException {
                return readRow(rs, rowNum);
            }

            public ApiTimestamp readRow(Cursor rs, int rowNum)
                    throws SQLException {
                ApiTimestamp msgRecord = new ApiTimestamp();
                msgRecord.setId(rs.getString(rs.getColumnIndex("id")));
                msgRecord.setApiName(rs.getString(rs.getColumnIndex("api_name")));
                msgRecord.setRequestTime(rs.getString(rs.getColumnIndex("request_time")));
                msgRecord.setCreationTime(DateUtils.string2DateTime(rs.getString(rs.getColumnIndex("creation_time"))));
                msgRecord.setModifyTime(DateUtils.string2DateTime(rs.getString(rs.getColumnIndex("modify_time"))));

                return msgRecord;
            }
        }
    }

}
