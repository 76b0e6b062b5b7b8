/*
 * Stores MpModuleMining records in the mp_module_mining table through the query, insert and delete
 * helpers inherited from BasicDao2. Every list read goes through the inner MMultiRowMapper, which
 * copies one cursor row into an entity by column name. The row count is read through the column
 * alias num.
 */
package net.quatenex.szxy.android.db;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.db.helper.SqlUtils;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.sql.SQLException;
import java.util.List;

import net.quatenex.szxy.android.entity.MpModuleMining;

public class MpModuleMiningDao extends BasicDao2 {

    private static final String SQL_QUERY_COUNT = "select count(*) num from mp_module_mining";
    private static final String SQL_FINE_MPMODULEMININGS = "select * from mp_module_mining";

    /**
     * 插入记录
     * 
     * @param m
     */
    public void addMpModuleMiningIfNotExists(MpModuleMining m) {
        // A null record is skipped. The id lookup runs first and the insert happens only when it
        // finds no rows, so calling this twice with the same id inserts only once.
        if (m != null) {

            boolean exists = false;
            List<MpModuleMining> mList = query("mp_module_mining", MpModuleMining.getAllColumns(), "id=?",
                    new String[] { m.getId() }, null, null, null, new MMultiRowMapper());
            exists = mList.size() == 0 ? false : true;

            if (!exists) {
                insert("mp_module_mining", null, m.toContentValues());
            }
        }
    }

    public int queryDataCount() {
        // The SQL aliases count(*) as num and the mapper reads that alias, so renaming either side
        // breaks the lookup.
        return query(SQL_QUERY_COUNT, null, new SingleRowMapper<Integer>() {

            @Override
            public Integer mapRow(Cursor cs) throws SQLException {
                return cs.getInt(cs.getColumnIndex("num"));
            }
        });
    }

    public List<MpModuleMining> getMpModuleMinings() {
        return query(SQL_FINE_MPMODULEMININGS, null, new MMultiRowMapper());
    }

    public void deleteMpModuleMiningsById(List<String> idList) {
        if (!Validators.isEmpty(idList)) {
            // The ids are bound as selection arguments in list order after the clause from
            // SqlUtils.getInSQL, which is built from the list size. An empty list issues no
            // delete.
            delete("mp_module_mining", "id in " + SqlUtils.getInSQL(idList.size()), idList.toArray(new String[idList.size()]));
        }
    }

    /**
     * The row index n is not used; each field is read by column name, so column order in the
     * select does not matter.
     */
    class MMultiRowMapper implements MultiRowMapper<MpModuleMining> {
        @Override
        public MpModuleMining mapRow(Cursor cs, int n) throws SQLException {
            MpModuleMining m = new MpModuleMining();
            m.setId(cs.getString(cs.getColumnIndex("id")));
            m.setModuleId(cs.getString(cs.getColumnIndex("module_id")));
            m.setUserId(cs.getString(cs.getColumnIndex("user_id")));
            m.setUsername(cs.getString(cs.getColumnIndex("username")));
            m.setSchoolId(cs.getString(cs.getColumnIndex("school_id")));
            m.setPhone(cs.getString(cs.getColumnIndex("phone")));
            m.setRegionId(cs.getString(cs.getColumnIndex("region_id")));
            m.setOwnerType(cs.getInt(cs.getColumnIndex("owner_type")));
            m.setPlatformType(cs.getInt(cs.getColumnIndex("platform_type")));
            m.setName(cs.getString(cs.getColumnIndex("name")));

            // creation_time is parsed from text with DateUtils.string2DateTime, so stored rows
            // must use the format it expects.
            m.setCreationTime(DateUtils.string2DateTime(cs.getString(cs.getColumnIndex("creation_time"))));

            return m;
        }
    }
}
