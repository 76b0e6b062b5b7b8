/*
 * Stores one hash code per module type and logged-in user in the module_hash table and reads the
 * codes back into a map. Saving replaces the stored rows for the given module types. Loading
 * returns an entry for every requested type, using the type name itself when no code is stored.
 */
package net.quatenex.szxy.android.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;
import com.selmelia.andframe.bigapple.utils.uuid.UUIDUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.column.ColumnModuleInfo;

import org.apache.commons.lang.StringUtils;

public class ModuleHashDao extends BasicDao2 {

    public void saveModuleHashes(Map<String, String> moduleCodesMap, String loginedUserId) {
        if (moduleCodesMap == null || moduleCodesMap.size() == 0) {
            return;
        }
        // Both lists are filled in the same key order, so each pair of where arguments selects the
        // old row that the matching new row replaces.
        List<String[]> whereArgsList = new ArrayList<String[]>();
        List<ContentValues> contentValuesList = new ArrayList<ContentValues>();
        for (String moduleType : moduleCodesMap.keySet()) {
            ColumnModuleInfo columnModuleInfo = new ColumnModuleInfo();
            // Every save gives the row a fresh id, so the id changes each time a row is replaced.
            columnModuleInfo.setRecordId(UUIDUtils.createId());
            columnModuleInfo.setModuleType(moduleType);
            columnModuleInfo.setHashCode(moduleCodesMap.get(moduleType));
            columnModuleInfo.setLoginedUserId(loginedUserId);

            contentValuesList.add(columnModuleInfo.toContentValues());
            whereArgsList.add(new String[] { loginedUserId, moduleType });
        }

        // Deleting before inserting leaves a single row per user and module type, even for a
        // module that was saved before.
        deleteBatch("module_hash", "logined_user_id=? and module_type=?", whereArgsList);
        insertBatch("module_hash", null, contentValuesList);
    }

    public Map<String, String> loadModuleHashes(String[] moduleTypes, String loginedUserId) {
        Map<String, String> moduleCodesMap = new HashMap<String, String>();
        for (String moduleType : moduleTypes) {
            String sql = "select * from module_hash where module_type = ? and logined_user_id = ?";
            String moduleCode = (String) query(sql, new String[] { moduleType, loginedUserId }, new SingleRowMapper() {
                @Override
                public Object mapRow(Cursor cursor) throws SQLException {
                    return mapHashCode(cursor);
                }

                public String mapHashCode(Cursor cursor) throws SQLException {
                    return cursor.getString(cursor.getColumnIndex("hash_code"));
                }
            });
            // A null or empty code falls back to the module type, so type "news" with nothing
            // stored maps to "news".
            if (StringUtils.isEmpty(moduleCode)) {
                moduleCode = moduleType;
            }
            moduleCodesMap.put(moduleType, moduleCode);
        }

        return moduleCodesMap;
    }
}
