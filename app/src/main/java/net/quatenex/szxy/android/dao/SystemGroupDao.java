/*
 * Writes and reads the system_group table through batch statements inherited from BasicDao2.
 * Writes address rows by the pair of account id and group id. Replacing a list first deletes every
 * pair that appears in it and then inserts all the items again. Loading returns one account's
 * groups keyed by group id.
 */
package net.quatenex.szxy.android.dao;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MapRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.LabeledItem;

/**
 * DAO for system_group, whose rows are keyed by account_id and group_id. LabeledItem fields are
 * reused for the columns: name for account_id, description for group_id and count for type.
 */
public class SystemGroupDao extends BasicDao2
{
    /**
     * Running the delete first keeps an inserted pair from sitting next to an older copy of
     * itself. Rows for pairs that are not in the list are left in place, so this is not a full
     * replacement of an account's groups.
     */
    public void replaceSystemGroups(List<LabeledItem> systemGroups)
    {
        deleteGroups(systemGroups);
        insertGroups(systemGroups);
    }

    public void deleteGroups(List<LabeledItem> systemGroups)
    {
        if (Validators.isEmpty(systemGroups))
        {
            return;
        }

        List<Object[]> batchList = new ArrayList<Object[]>();
        for (LabeledItem systemGroup : systemGroups)
        {
            // The order of the array elements must match the ? placeholders: account id first,
            // then group id.
            batchList.add(new Object[] { systemGroup.getName(), systemGroup.getDescription() });
        }

        updateBatch("DELETE FROM " + "system_group" + " WHERE " + "account_id" + "=? AND "
                + "group_id" + "=?", batchList);
    }

    public void insertGroups(List<LabeledItem> systemGroups)
    {
        if (Validators.isEmpty(systemGroups))
        {
            return;
        }

        List<Object[]> batchList = new ArrayList<Object[]>();
        for (LabeledItem systemGroup : systemGroups)
        {
            // The third element, the item count, goes into the type column.
            batchList.add(new Object[] { systemGroup.getName(), systemGroup.getDescription(),
                    systemGroup.getCount() });
        }

        updateBatch("INSERT INTO " + "system_group" + "(" + "account_id" + "," + "group_id" + ","
                + "type" + ") VALUES(?,?,?)", batchList);
    }

    public Map<String, LabeledItem> loadSystemGroups(String accountId)
    {
        if (Validators.isEmpty(accountId))
        {
            // Collections.emptyMap is immutable, so callers must not add entries to the map
            // returned for an empty account id.
            return Collections.emptyMap();
        }

        String sql = "SELECT group_id,type FROM " + "system_group" + " WHERE " + "account_id"
                + "=?";
        // Both the key and the value's description are read from group_id. The value's name, which
        // holds the account id when writing, is not filled in here.
        return query(sql, new String[] { accountId }, new MapRowMapper()
        {
            @Override
            public Object mapRowKey(Cursor cursor, int rowNum) throws SQLException
            {
                return readKey(cursor, rowNum);
            }

            @Override
            public Object mapRowValue(Cursor cursor, int rowNum) throws SQLException
            {
                return readValue(cursor, rowNum);
            }

            public String readKey(Cursor cursor, int rowNum) throws SQLException
            {
                return cursor.getString(cursor.getColumnIndex("group_id"));
            }

            public LabeledItem readValue(Cursor cursor, int rowNum) throws SQLException
            {
                LabeledItem e = new LabeledItem();
                e.setDescription(cursor.getString(cursor.getColumnIndex("group_id")));
                // type is read back into count, which is the same field insertGroups wrote it
                // from.
                e.setCount(cursor.getInt(cursor.getColumnIndex("type")));
                return e;
            }
        });
    }
}
