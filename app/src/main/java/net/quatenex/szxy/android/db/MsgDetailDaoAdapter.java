/*
 * Stores instant-message details in msg_detail and reads them back per account, per conversation
 * or per id. Simple updates and deletes use BasicDao2 helpers. The bulk insert and the readers
 * open the database themselves under the inherited lock, and close the database and unlock in
 * finally. Readers map cursor rows by hand. For image and voice messages, and for video in the
 * conversation reader, they attach a content object: a drawable from FileUtils, or the content
 * string itself. Exceptions on these manual paths are logged and not rethrown.
 */
package net.quatenex.szxy.android.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.entity.message.MsgDetail;
import com.selmelia.andframe.bigapple.utils.DateUtils;
import net.quatenex.szxy.android.util.FileUtils;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.weixinserver.entity.MsgType;

/**
 * 即时通讯消息详细内容数据库操作
 * @ClassName: MsgDetailDaoAdapter
 */
public class MsgDetailDaoAdapter extends BasicDao2 {
	
	/**
	 * 批量添加Detail，已存在的跳过
	 * 
	 * @param msgDetails
	 */
	public void addDetails(MsgDetail... msgDetails) {
		// A null array returns without opening the database.
		if(msgDetails==null)return;
		SQLiteDatabase db = null;
		try {
			// The lock is held across open, transaction and close, so other calls on this lock
			// cannot use the database in between.
			lock.lock();
			db = this.openSQLiteDatabase();
			// All inserts share one transaction. An exception skips setTransactionSuccessful, so
			// endTransaction rolls back the whole batch and the error is only logged.
			db.beginTransaction();
			for (MsgDetail msgDetail : msgDetails) {
				// An existing id is skipped, not overwritten. Because the check runs inside the
				// same transaction, an id repeated within the array is also inserted only once.
				Cursor cursor = db.query("msg_detail", new String[]{"id"}, "id=?", new String[] { msgDetail.getId() }, null, null, null);
				boolean exist = false;
				if (cursor.moveToNext()) {
					exist = true;
				}
				cursor.close();
				if(!exist){
					db.insert("msg_detail", null, msgDetail.toContentValues());
				}
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.error(e);
		} finally{
			// endTransaction commits or rolls back. It is guarded because db stays null if opening
			// failed.
			if (db != null) db.endTransaction();
			this.closeSQLiteDatabase();
			lock.unlock();; 
		}
	}

	/**
	 * 修改消息为已读
	 */
	public void modifyMsgReaded(String id) {
		ContentValues values = new ContentValues();
		// Stored as 1, the only value the readers map to true.
		values.put("is_readed", 1);
		update("msg_detail", values, "id=?", new String[] { id });
	}
	
	/**
	 * 修改消息时间
	 */
	public void modifyMsgTime(String id, Date time) {
		ContentValues values = new ContentValues();
		// The time is stored as DateUtils.date2String text, which the readers parse back with
		// string2DateTime, so both formats must agree.
		values.put("receive_time", DateUtils.date2String(time));
		update("msg_detail", values, "id=?", new String[] { id });
	}

	/**
	 * 修改消息为已发送到服务器
	 */
	public void modifyMsgSent(String id) {
		ContentValues values = new ContentValues();
		values.put("is_sent", 1);
		update("msg_detail", values, "id=?", new String[] { id });
	}
	
	/**
	 * 修改消息是否正在发送
	 */
	public void modifyMsgSending(String id, boolean is_seeding) {
		ContentValues values = new ContentValues();
		// The flag is stored as 1 or 0, and readers treat only 1 as sending.
		values.put("is_sending", is_seeding?1:0);
		update("msg_detail", values, "id=?", new String[] { id });
	}

	/**
	 * 删除消息（数据库）
	 */
	public void removeMsg(String id) {
		delete("msg_detail", "id=?", new String[] { id });
	}
	
	/**
	 * 根据用户和会话删除消息（数据库）
	 */
	public void removeMsgsByToIdAndAccountId(String accountId, int toType, String toId) {
		// The bind order differs from the parameter order: the placeholders take toId, accountId,
		// then toType.
		delete("msg_detail",
				"to_id=? AND account_id=? AND to_type=?",
				new String[] { toId, accountId, String.valueOf(toType)});
	}
	
	/**
	 * 修改消息为已读
	 */
	public void modifyMsgReadedOfAllImageOrTextMsgs(String accountId, int toType, String toId) {
		ContentValues values = new ContentValues();
		values.put("is_readed", 1);
		// Only rows whose msg_type is in the listed set are marked read. Messages of other types
		// keep their flag.
		update("msg_detail", values,
				"account_id=? AND msg_type IN(1,2,4,5,8,13) AND to_type=? AND to_id=?",
				new String[] { accountId, String.valueOf(toType), toId });
	}

	/**
	 * 根据条件查询msg
	 */
	public List<MsgDetail> getMsgDetails(String accountId, int toType, String toId) {
		// Returns one conversation's messages, oldest first, with content objects attached by
		// type.
		List<MsgDetail> list = new ArrayList<MsgDetail>();
		MsgDetail msgDetail = null;
		try {
			lock.lock();
			SQLiteDatabase db = this.openSQLiteDatabase();
			Cursor cursor = db.query("msg_detail", MsgDetail.getColumnNames(), 
					"account_id=? AND to_type=? AND to_id=?",
					new String[]{ accountId, String.valueOf(toType), toId }, null, null, "receive_time desc");
			while (cursor.moveToNext()) {
				msgDetail = new MsgDetail();
				msgDetail.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
				msgDetail.setContent(cursor.getString(cursor.getColumnIndex("content")));
				msgDetail.setFromAccountId(cursor.getString(cursor.getColumnIndex("from_account_id")));
				msgDetail.setId(cursor.getString(cursor.getColumnIndex("id")));
				msgDetail.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
				msgDetail.setOut(cursor.getInt(cursor.getColumnIndex("is_out")) == 1 );
				msgDetail.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
				msgDetail.setToType(cursor.getInt(cursor.getColumnIndex("to_type")));
				msgDetail.setReceiveTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("receive_time"))));
				msgDetail.setReaded(cursor.getInt(cursor.getColumnIndex("is_readed")) == 1 );
				msgDetail.setSent(cursor.getInt(cursor.getColumnIndex("is_sent")) == 1 );
				msgDetail.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
				msgDetail.setSending(cursor.getInt(cursor.getColumnIndex("is_sending")) == 1 );
				list.add(msgDetail);
			}
			cursor.close();
			// The query gives newest first, and reversing makes the list chronological. For
			// example, rows at 10:02, 10:01, 10:00 become 10:00, 10:01, 10:02.
			Collections.reverse(list);
			for (MsgDetail item : list) {
				// Image messages load a drawable from the content value. Video messages load one
				// keyed by the message id instead.
				if(item.getMsgType() == MsgType.IMAGE.getValue()){
					item.setContentObj(FileUtils.getDrawable(item.getContent()));
				}else if(item.getMsgType() == MsgType.VOICE.getValue()){
					item.setContentObj(item.getContent());
				}else if(item.getMsgType() == MsgType.VIDEO.getValue()){
					item.setContentObj(FileUtils.getDrawable(item.getId()));
				}
			}
		} catch(Exception e) {
			LogUtils.error(e);
		} finally {
			this.closeSQLiteDatabase();
			lock.unlock();; 
		}
		
		// After an exception the list holds whatever rows were added before it failed.
		return list;
	}
	
	/**
	 * 根据id得到相应消息
	 * 
	 * @param id
	 * @return
	 */
	public MsgDetail getMsgDetail(String id) {
		// Returns null when no row matches or an error occurs. Unlike the conversation reader,
		// this one reads neither file_name nor is_sending, and attaches no content object for
		// video.
		MsgDetail msgDetail = null;
		try {
			lock.lock();
			SQLiteDatabase db = this.openSQLiteDatabase();
			Cursor cursor = db.query("msg_detail", MsgDetail.getColumnNames(), 
					"id=?", new String[]{ id }, null, null, null);
			if (cursor.moveToNext()) {
				msgDetail = new MsgDetail();
				msgDetail.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
				msgDetail.setContent(cursor.getString(cursor.getColumnIndex("content")));
				msgDetail.setFromAccountId(cursor.getString(cursor.getColumnIndex("from_account_id")));
				msgDetail.setId(cursor.getString(cursor.getColumnIndex("id")));
				msgDetail.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
				msgDetail.setOut(cursor.getInt(cursor.getColumnIndex("is_out")) == 1 );
				msgDetail.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
				msgDetail.setToType(cursor.getInt(cursor.getColumnIndex("to_type")));
				msgDetail.setReceiveTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("receive_time"))));
				msgDetail.setReaded(cursor.getInt(cursor.getColumnIndex("is_readed")) == 1 );
				msgDetail.setSent(cursor.getInt(cursor.getColumnIndex("is_sent")) == 1 );
			}
			cursor.close();
			
			if(msgDetail == null){
				// 未找到该消息
			}else if(msgDetail.getMsgType() == MsgType.IMAGE.getValue()){
				msgDetail.setContentObj(FileUtils.getDrawable(msgDetail.getContent()));
			}else if(msgDetail.getMsgType() == MsgType.VOICE.getValue()){
				msgDetail.setContentObj(msgDetail.getContent());
			}
		} catch(Exception e) {
			LogUtils.error(e);
		} finally {
			this.closeSQLiteDatabase();
			lock.unlock();; 
		}
		
		return msgDetail;
	}
	
	/**
	 * 删除指定accountId的所有消息明细
	 * @param accountId
	 */
	public void removeAllMsgDetailByAccountId(String accountId){
		// Removes every detail row of the account, across all conversations.
		delete("msg_detail", "account_id=? ", new String[] { accountId });
	}
	
	/**
	 * 根据accountId得到相应消息
	 * 
	 * @param accountId
	 * @return
	 */
	public List<MsgDetail> getMsgDetailsByAccountId(String accountId) {
		// Returns all of an account's messages, newest first. There is no reversal and no content
		// objects are attached.
		List<MsgDetail> list = new ArrayList<MsgDetail>();
		MsgDetail msgDetail = null;
		try {
			lock.lock();
			SQLiteDatabase db = this.openSQLiteDatabase();
	        Cursor cursor = db.query("msg_detail", MsgDetail.getColumnNames(),
					"account_id=? ",
					new String[]{ accountId }, null, null, "receive_time desc");
			while (cursor.moveToNext()) {
				msgDetail = new MsgDetail();
				msgDetail.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
				msgDetail.setContent(cursor.getString(cursor.getColumnIndex("content")));
				msgDetail.setFromAccountId(cursor.getString(cursor.getColumnIndex("from_account_id")));
				msgDetail.setId(cursor.getString(cursor.getColumnIndex("id")));
				msgDetail.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
				msgDetail.setOut(cursor.getInt(cursor.getColumnIndex("is_out")) == 1 );
				msgDetail.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
				msgDetail.setToType(cursor.getInt(cursor.getColumnIndex("to_type")));
				msgDetail.setReceiveTime(DateUtils.string2DateTime(cursor.getString(cursor.getColumnIndex("receive_time"))));
				msgDetail.setReaded(cursor.getInt(cursor.getColumnIndex("is_readed")) == 1 );
				msgDetail.setSent(cursor.getInt(cursor.getColumnIndex("is_sent")) == 1 );
				list.add(msgDetail);
			}
			cursor.close();
		} catch(Exception e) {
			LogUtils.error(e);
		} finally {
			this.closeSQLiteDatabase();
			lock.unlock();; 
		}
		return list;
	}
	

}
