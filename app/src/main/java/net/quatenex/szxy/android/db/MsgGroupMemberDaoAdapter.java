/*
 * Maintains the msg_group_member table, which links a group id to account ids. Replacement goes
 * through removeAndAddGroupMembers, which deletes every member of a group and inserts the given
 * set in one transaction. insertGroupMembersByDelAdd first groups a flat list by group id and
 * calls it once per group. addGroupMembersIfNotExists only adds missing pairs and never deletes.
 * Each method holds the inherited lock from open to close, and errors are logged rather than
 * thrown.
 */
package net.quatenex.szxy.android.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.quatenex.szxy.android.entity.message.GroupAccount;
import net.quatenex.szxy.android.util.LogUtils;

public class MsgGroupMemberDaoAdapter extends BasicDao {
	
	public MsgGroupMemberDaoAdapter(Context context) {
		super(context);
	}

	public void insertGroupMembersByDelAdd(List<GroupAccount> insertMsgGroupMember) {
		if(Validators.isEmpty(insertMsgGroupMember)) return ;
		// Groups account ids by group id, and the sets drop duplicates: (g1,a), (g2,a), (g1,a),
		// (g1,b) becomes g1→{a,b} and g2→{a}.
		Map<String, Set<String>> groupId2AccountIdSetMap = new HashMap<String, Set<String>>();
		for(GroupAccount msgGroupMember : insertMsgGroupMember) {
			Set<String> accountIdSet = groupId2AccountIdSetMap.get(msgGroupMember.getGroupId());
			if(accountIdSet == null) {
				accountIdSet = new HashSet<String>();
				groupId2AccountIdSetMap.put(msgGroupMember.getGroupId(), accountIdSet);
			}
			accountIdSet.add(msgGroupMember.getAccountId());
		}
		
		// Each group is replaced in its own transaction. A failure logged for one group leaves the
		// groups already replaced as they are, and the loop goes on to the next.
		for(Map.Entry<String, Set<String>> entry : groupId2AccountIdSetMap.entrySet()) {
			removeAndAddGroupMembers(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Returns an empty list, never null, when the group has no members or the query fails.
	 */
	public ArrayList<String> getMemberAccountIds(String groupId) {
		ArrayList<String> accountIdList = new ArrayList<String>();
		Cursor c = null;
		try {
			lock.lock();
			SQLiteDatabase sqliteDatabase = openSQLiteDatabase();
			c = sqliteDatabase.query("msg_group_member", GroupAccount.getColumnNames(), "group_id=?", new String[]{groupId}, null, null, null);
	        while(c.moveToNext()){
	        	accountIdList.add(c.getString(c.getColumnIndex("account_id")));
	        }
	        c.close();
		} catch (Exception e) {
			LogUtils.error(e);
		} finally{
			closeSQLiteDatabase();
			lock.unlock();
		}
		return accountIdList;
	}
	
	public void removeAndAddGroupMembers(String groupId, Set<String> accountIds) {
		// A null or empty set returns before the delete, so this method cannot be used to clear a
		// group's members.
		if(accountIds == null || accountIds.size() == 0) return ;
		SQLiteDatabase sd = null;
		try {
			lock.lock();
			sd = openSQLiteDatabase();
	        
	        sd.beginTransaction();
	        // The delete and the inserts are in one transaction, so a failed insert restores the
	        // old member list.
	        sd.delete("msg_group_member", "group_id=?", new String[]{groupId});
	        for(String id : accountIds){
	        	GroupAccount msgGroupMember = new GroupAccount(groupId, id);
	        	sd.insert("msg_group_member", null, msgGroupMember.toContentValues());
	        }
	        sd.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.error(e);
		} finally{
			if(sd != null) sd.endTransaction();
			closeSQLiteDatabase();
			lock.unlock();
		}
	}
	
	public void addGroupMembersIfNotExists(String groupId,Set<String> accountIds) {
		if(accountIds == null || accountIds.size() == 0) return ;
		SQLiteDatabase sd = null;
		try {
			lock.lock();
			sd = openSQLiteDatabase();
			sd.beginTransaction();
			
			// Runs one lookup per account id; only pairs not found are inserted, all within the
			// same transaction.
			for(String id : accountIds) {
				Cursor c = null;
				boolean isExists = false;
				
				c = sd.query("msg_group_member", GroupAccount.getColumnNames(), "group_id=? AND account_id=?", new String[]{groupId, id}, null, null, null);
				if(c.moveToNext()){
					isExists = true;
				}
				c.close();
				
				if(!isExists){
					GroupAccount msgGroupMember = new GroupAccount(groupId, id);
					sd.insert("msg_group_member", null, msgGroupMember.toContentValues());
				}
			}
			
			sd.setTransactionSuccessful();
		} catch(Exception e) {
			LogUtils.error(e);
		} finally {
			if(sd != null) sd.endTransaction();
			closeSQLiteDatabase();
			lock.unlock();
		}
	}
	
}
