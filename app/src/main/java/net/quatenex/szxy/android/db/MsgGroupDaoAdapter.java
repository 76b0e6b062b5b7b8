/*
 * Reads and upserts rows of the msg_group table, one group at a time or as a list. Every method
 * takes the inherited lock, opens the database, does its work, then closes the database and
 * unlocks in a finally block, so calls through this lock run one after another. Each write first
 * queries by id to choose between insert and update, and does both inside one transaction. An
 * existing row is only updated when the incoming group has both a non-empty name and a non-empty
 * member hash.
 */
package net.quatenex.szxy.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.List;

import net.quatenex.szxy.android.entity.MsgGroup;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;

/**
 * @description  MsgGroupDao所有适配事件写在这
 */
public class MsgGroupDaoAdapter extends BasicDao2 {

    /**
     * Returns the first row whose id matches, or null when no row matches or when an exception is
     * caught and logged.
     */
    public MsgGroup getGroup(String id) {
        MsgGroup g = null;
        Cursor c = null;
        try {
            lock.lock();
            SQLiteDatabase sqliteDatabase = openSQLiteDatabase();
            c = sqliteDatabase.query("msg_group",MsgGroup.getAllColumns(), "id=?", new String[]{id}, null, null, null);
            if(c.moveToNext()){
                g = new MsgGroup();
                g.setId(c.getString(c.getColumnIndex("id")));
                g.setMemberHash(c.getString(c.getColumnIndex("member_hash")));
                g.setName(c.getString(c.getColumnIndex("name")));
                g.setType(c.getInt(c.getColumnIndex("type")));
            }
            c.close();
        } catch (Exception e) {
            LogUtils.error(e);
        } finally{
            closeSQLiteDatabase();
            lock.unlock();
        }
        return g;
    }

    public void addOrModifyGroup(MsgGroup g) {
        if(g == null) return;
        SQLiteDatabase sd = null;
        try {
            lock.lock();
            sd = openSQLiteDatabase();
            // The existence check and the write share one transaction, which commits only if
            // setTransactionSuccessful is reached; after an exception, endTransaction in the
            // finally block rolls it back.
            sd.beginTransaction();

            boolean isInsert = true;
            Cursor cursor = sd.query("msg_group", new String[]{"id"}, "id=?", new String[]{g.getId()}, null, null, null);

            if(cursor.moveToNext()){
                isInsert = false;
            }
            cursor.close();

            // A new id gets every column from toContentValues. For an existing id, a group with
            // name "A" and an empty member hash writes nothing, yet the transaction still commits.
            if(isInsert){
                sd.insert("msg_group", null, g.toContentValues());
            } else if(!StringUtils.isEmpty(g.getName()) && !StringUtils.isEmpty(g.getMemberHash())){
                // 已存在时，只有名称和成员哈希都不为空才更新
                ContentValues values = new ContentValues();

                if(!StringUtils.isEmpty(g.getName())){
                    values.put("name", g.getName());
                }

                if(!StringUtils.isEmpty(g.getMemberHash())){
                    values.put("member_hash", g.getMemberHash());
                }
                // A type of 0 is left out, so the stored type is kept.
                if(g.getType() != 0){
                    values.put("type", g.getType());
                }
                sd.update("msg_group", values, "id=?", new String[]{g.getId()});
            }
            sd.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtils.error(e);
        } finally {
            if(sd != null) sd.endTransaction();
            closeSQLiteDatabase();
            lock.unlock();
        }
    }


	/**
	 * Applies the same insert-or-update rule to each element as addOrModifyGroup, but in one
	 * transaction for the whole list, and never writes type on update. There is no catch block, so
	 * any exception ends the transaction uncommitted, rolls back the whole list, and then reaches
	 * the caller.
	 */
	public void addOrModifyGroupBatch(List<MsgGroup> msgGroupList) {
		if(Validators.isEmpty(msgGroupList)) return ;
		SQLiteDatabase sd = null;
		try {
			lock.lock();
			sd = openSQLiteDatabase();
			sd.beginTransaction();
			
			for(MsgGroup g : msgGroupList) {
				
				boolean isInsert = true;
				Cursor cursor = sd.query("msg_group", new String[]{"id"}, "id=?", new String[]{g.getId()}, null, null, null);

				if(cursor.moveToNext()){
	                isInsert = false;
	            }
	            cursor.close();

	            if(isInsert){
	                sd.insert("msg_group", null, g.toContentValues());
	            } else{
	                // Skipping with continue leaves this row unchanged while the rest of the list
	                // still goes through.
	                if(StringUtils.isEmpty(g.getName()) || StringUtils.isEmpty(g.getMemberHash())) continue ;
	                ContentValues values = new ContentValues();

	                if(!StringUtils.isEmpty(g.getName())){
	                    values.put("name", g.getName());
	                }

	                if(!StringUtils.isEmpty(g.getMemberHash())){
	                    values.put("member_hash", g.getMemberHash());
	                }
	                sd.update("msg_group", values, "id=?", new String[]{g.getId()});
	            }
				
			}
			
			sd.setTransactionSuccessful();
		}finally{
			if(sd != null) sd.endTransaction();
			closeSQLiteDatabase();
			lock.unlock();
		}
	}
}
