/*
 * Stores and reads banner-mining records in the mp_banner_mining table through the inherited
 * BasicDao2 helpers. Records are appended one at a time, counted or listed as a whole, and removed
 * in bulk by id. listBannerMining turns each row into a BannerMining through the inner row mapper,
 * which parses the stored creation time back into a date.
 */
package net.quatenex.szxy.android.dao;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlUtils;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.sql.SQLException;
import java.util.List;

import net.quatenex.szxy.android.entity.moduleuser.BannerMining;

public class BannerMiningDao extends BasicDao2 {

    /**
     * A null record is ignored. Otherwise the record is inserted without an existence check, so
     * saving the same record twice adds two rows unless the table itself forbids it.
     */
    public void saveBannerMining(BannerMining bannerMining) {
        if (bannerMining == null) {
            return;
        }

        insert("mp_banner_mining", null, bannerMining.toContentValues());
    }

    public int countBannerMining() {
        // count(*) returns exactly one row, which is read back through its num alias and unboxed
        // to an int.
        return (Integer) query("select count(*) num from mp_banner_mining", null, new SingleRowMapper() {
            @Override
            public Object mapRow(Cursor cursor) throws SQLException {
                return mapCount(cursor);
            }

            public Integer mapCount(Cursor cursor) throws SQLException {
                return cursor.getInt(cursor.getColumnIndex("num"));
            }
        });
    }

    public List<BannerMining> listBannerMining() {
        return query("select * from mp_banner_mining", null, new BannerMiningRowMapper());
    }

    public void deleteBannerMining(List<String> moduleMiningIds) {
        // A null or empty id list returns at once. Otherwise a single delete binds every id as an
        // argument of an IN clause sized to the id count.
        if (Validators.isEmpty(moduleMiningIds)) {
            return;
        }

        delete("mp_banner_mining", "id in " + SqlUtils.getInSQL(moduleMiningIds.size()), moduleMiningIds.toArray(new String[moduleMiningIds.size()]));
    }

    class BannerMiningRowMapper implements MultiRowMapper {

        @Override
        public Object mapRow(Cursor cursor, int rowNum) throws SQLException {
            return mapBannerMining(cursor, rowNum);
        }

        public BannerMining mapBannerMining(Cursor cursor, int rowNum) throws SQLException {
            BannerMining bannerMining = new BannerMining();
            bannerMining.setId(cursor.getString(cursor.getColumnIndex("id")));
            bannerMining.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
            bannerMining.setPlatformType(cursor.getInt(cursor.getColumnIndex("platform_type")));
            bannerMining.setModuleName(cursor.getString(cursor.getColumnIndex("module_name")));
            // creation_time is stored as text and parsed back into a date here, while
            // platform_type is read as an int.
            bannerMining.setCreationTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("creation_time"))));
            return bannerMining;
        }
    }
}
