/*
 * Stores the groups an account belongs to in the system_group table, as account_id, group_id and
 * type rows, using BasicDao2's batch and query helpers. Writes turn each SystemGroup into a
 * positional argument array that matches the ? placeholders of a fixed statement. Reads map rows
 * into a map keyed by group id.
 */
package net.quatenex.szxy.android.db;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MapRowMapper;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.SystemGroup;

public class SystemGroupDao extends BasicDao2 {
	
	private static final String DELETE_SYSTEMGROUP_BATCH = "DELETE FROM system_group WHERE account_id=? AND group_id=?";
	
	private static final String INSERT_INTO_SYSTEMGROUP_BATCH = "INSERT INTO system_group(account_id,group_id,type) VALUES(?,?,?)";
	
	private static final String FIND_GROUPID_2_SYSTEMGROUP_MAP_BY_ACCOUNTID = "SELECT group_id,type FROM system_group WHERE account_id=?";
	
	public void insertSystemGroupByDelAdd(List<SystemGroup> systemGroupList) {
		
		// Deleting each account_id and group_id pair before inserting means a resent pair replaces
		// its old row. The delete and the insert are two separate batch calls, and a pair listed
		// twice is inserted twice.
		deleteSystemGroupBatch(systemGroupList);
		
		insertSystemGroupBatch(systemGroupList);
	}
	
	public void deleteSystemGroupBatch(List<SystemGroup> systemGroupList) {
		if(Validators.isEmpty(systemGroupList)) return ;
		List<Object[]> dataList = new ArrayList<Object[]>();
		for(SystemGroup systemGroup : systemGroupList) {
			// Array order must match the placeholders: account_id first, then group_id.
			Object[] objects = new Object[] {systemGroup.getAccountId(), systemGroup.getGroupId()};
			dataList.add(objects);
		}
		updateBatch(DELETE_SYSTEMGROUP_BATCH, dataList);
	}
	
	public void insertSystemGroupBatch(List<SystemGroup> systemGroupList) {
		if(Validators.isEmpty(systemGroupList)) return ;
		List<Object[]> dataList = new ArrayList<Object[]>();
		for(SystemGroup systemGroup : systemGroupList) {
			// The third element binds the type column.
			Object[] objects = new Object[] {systemGroup.getAccountId(), systemGroup.getGroupId(), systemGroup.getType()};
			dataList.add(objects);
		}
		updateBatch(INSERT_INTO_SYSTEMGROUP_BATCH, dataList);
	}

	public Map<String, SystemGroup> findGroupId2SystemGroupByAccountId(String accountId) {
		// An empty accountId returns the immutable empty map without running a query. The values
		// carry only group id and type, not the account id.
		return Validators.isEmpty(accountId) ? Collections.<String, SystemGroup>emptyMap() : 
			query(FIND_GROUPID_2_SYSTEMGROUP_MAP_BY_ACCOUNTID, new String[]{accountId}, 
					new MapRowMapper<String, SystemGroup>() {

				@Override
				public String mapRowKey(Cursor cs, int arg1)throws SQLException {
					return cs.getString(cs.getColumnIndex("group_id"));
				}

				@Override
				public SystemGroup mapRowValue(Cursor cs, int arg1)
						throws SQLException {
					SystemGroup sg = new SystemGroup();
					sg.setGroupId(cs.getString(cs.getColumnIndex("group_id")));
					sg.setType(cs.getInt(cs.getColumnIndex("type")));
					return sg;
				}
			});
	}

	
}
