/*
 * Keeps module-mining records in mp_module_mining. Saving inserts a record only when no row with
 * its id exists, and the other methods count, list or bulk-delete rows by id.
 * ModuleMiningRowMapper serves both the existence check in saveModuleMining and listModuleMining,
 * turning each row into a ModuleMining with its user, school, region, owner and platform details.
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

import net.quatenex.szxy.android.entity.moduleuser.ModuleMining;

public class ModuleMiningDao extends BasicDao2 {

    public void saveModuleMining(ModuleMining moduleMining) {
        if (moduleMining == null) {
            return;
        }

        // Looks the id up with the table-name form of query, selecting ModuleMining.getColumns().
        // The returned list is non-empty when a row with this id is already stored.
        List<ModuleMining> list = query("mp_module_mining", ModuleMining.getColumns(), "id=?", new String[] { moduleMining.getId() }, null, null, null, new ModuleMiningRowMapper());
        boolean isContain = (list.size() == 0) ? false : true;
        // Only new ids are inserted, so saving the same record twice leaves one row. An existing
        // row is not updated with the new values.
        if (!isContain) {
            insert("mp_module_mining", null, moduleMining.toContentValues());
        }
    }

    public int countModuleMining() {
        // count(*) returns one row, whose num alias is read and unboxed.
        return (Integer) query("select count(*) num from mp_module_mining", null, new SingleRowMapper() {
            @Override
            public Object mapRow(Cursor cursor) throws SQLException {
                return mapCount(cursor);
            }

            public Integer mapCount(Cursor cursor) throws SQLException {
                return cursor.getInt(cursor.getColumnIndex("num"));
            }
        });
    }

    public List<ModuleMining> listModuleMining() {
        return query("select * from mp_module_mining", null, new ModuleMiningRowMapper());
    }

    public void deleteModuleMining(List<String> moduleMiningIds) {
        // A null or empty list returns at once. Otherwise all listed ids are removed in one
        // delete, with the ids bound as arguments to the IN clause.
        if (Validators.isEmpty(moduleMiningIds)) {
            return;
        }

        delete("mp_module_mining", "id in " + SqlUtils.getInSQL(moduleMiningIds.size()), moduleMiningIds.toArray(new String[moduleMiningIds.size()]));
    }

    class ModuleMiningRowMapper implements MultiRowMapper {

        @Override
        public Object mapRow(Cursor cursor, int rowNum) throws SQLException {
            return mapModuleMining(cursor, rowNum);
        }

        public ModuleMining mapModuleMining(Cursor cursor, int rowNum) throws SQLException {
            ModuleMining moduleMining = new ModuleMining();
            moduleMining.setId(cursor.getString(cursor.getColumnIndex("id")));
            moduleMining.setModuleId(cursor.getString(cursor.getColumnIndex("module_id")));
            moduleMining.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
            moduleMining.setUsername(cursor.getString(cursor.getColumnIndex("username")));
            moduleMining.setSchoolId(cursor.getString(cursor.getColumnIndex("school_id")));
            moduleMining.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            moduleMining.setRegionId(cursor.getString(cursor.getColumnIndex("region_id")));
            moduleMining.setOwnerType(cursor.getInt(cursor.getColumnIndex("owner_type")));
            moduleMining.setPlatformType(cursor.getInt(cursor.getColumnIndex("platform_type")));
            moduleMining.setName(cursor.getString(cursor.getColumnIndex("name")));
            // creation_time is parsed from stored text into a date, while owner_type and
            // platform_type stay ints.
            moduleMining.setCreationTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("creation_time"))));
            return moduleMining;
        }
    }
}
