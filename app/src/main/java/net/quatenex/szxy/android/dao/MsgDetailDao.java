/*
 * Stores chat messages in the msg_detail SQLite table and reads them back as MsgDetail objects.
 * Most queries also match logined_user_id, which keeps apart the rows of different signed-in users
 * who share one database. The methods that open the database themselves take the inherited lock,
 * open the database, and in finally close it and release the lock, so callers sharing that lock
 * run one at a time. Single-column changes and deletes go through the inherited update and delete
 * helpers. Read methods log any exception and return whatever they had built by then.
 */
package net.quatenex.szxy.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selmelia.andframe.bigapple.db.BasicDao2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.quatenex.szxy.android.entity.message.MsgDetail;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.MediaFileUtils;
import net.quatenex.weixinserver.entity.MsgType;

public class MsgDetailDao extends BasicDao2 {
	/**
	 * 保存所有条目
	 * 
	 * @param details
	 */
	public void saveDetails(MsgDetail... details) {
		// A null array means there is nothing to save, and returning here, before the lock is
		// taken, keeps the finally block from unlocking a lock it never acquired.
		if (details == null) {
			return;
		}
		SQLiteDatabase sqLiteDatabase = null;
		try {
			lock.lock();
			sqLiteDatabase = openSQLiteDatabase();
			// All inserts share one transaction. If any query or insert throws,
			// setTransactionSuccessful is skipped, endTransaction rolls back every row from this
			// call, and the error is only logged.
			sqLiteDatabase.beginTransaction();
			for (MsgDetail detail : details) {
				// A row counts as already stored when id, direction (is_out as 1 or 0) and
				// logined_user_id all match, so one id can exist once as outgoing and once as
				// incoming.
				Cursor cursor = sqLiteDatabase.query("msg_detail", new String[] { "id" },
						"id=?  AND is_out=?  AND logined_user_id=?",
						new String[] { detail.getId(), String.valueOf(detail.isOut() ? 1 : 0), detail.getLoginedUserId() }, null, null, null);
				boolean exists = cursor.moveToNext();
				cursor.close();
				// Existing rows are left as they are, not overwritten. A second detail with the
				// same key in one call is skipped too, because the query runs inside the same
				// transaction and sees the earlier insert.
				if (!exists) { // 不存在保存
					sqLiteDatabase.insert("msg_detail", null, detail.toContentValues());
				}
			}
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			LogUtils.error("sxzy", e.getMessage());
		} finally {
			// endTransaction is guarded because openSQLiteDatabase may have thrown before any
			// transaction began; closing and unlocking always run.
			if (sqLiteDatabase != null) sqLiteDatabase.endTransaction();
			closeSQLiteDatabase();
			lock.unlock();
		}
	}

	/**
	 * Sets is_readed to 1 on the one message that matches both id and user. markSent and
	 * updateSending below use the same id-plus-user match but change is_sent and is_sending.
	 */
	public void markReaded(String id,String loginedUserId) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("is_readed", 1);
		update("msg_detail", contentValues, "id=?  AND logined_user_id=?", new String[] { id ,loginedUserId});
	}

	public void markSent(String id ,String loginedUserId) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("is_sent", 1);
		update("msg_detail", contentValues, "id=? AND logined_user_id=?", new String[] { id ,loginedUserId});
	}

	/**
	 * isSending is stored as 1 or 0, the same form the list readers turn back into a boolean with
	 * == 1.
	 */
	public void updateSending(String id, boolean isSending ,String loginedUserId) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("is_sending", isSending ? 1 : 0);
		update("msg_detail", contentValues, "id=? AND logined_user_id=?", new String[] { id , loginedUserId});
	}

	/**
	 * Only the content column changes, and listByTarget uses that column to load media for image
	 * and voice messages.
	 */
	public void updateContent(String id, String content,String loginedUserId) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("content", content);
		update("msg_detail", contentValues, "id=? AND logined_user_id=?", new String[] { id ,loginedUserId});
	}

	public void deleteDetail(String id,String loginUserId) {
		delete("msg_detail", "id=? AND logined_user_id=?", new String[] { id ,loginUserId});
	}

	/**
	 * Removes the whole conversation with one target for this user; toType is passed as text
	 * because whereArgs are strings.
	 */
	public void deleteByTarget(String accountId, int toType, String toId,String loginedUserId) {
		delete("msg_detail", "to_id=? AND account_id=? AND to_type=? AND logined_user_id=?", new String[] { toId,
				accountId, String.valueOf(toType),loginedUserId });
	}

	/**
	 * 标记已读
	 * 
	 * @param accountId
	 * @param toType
	 * @param toId
	 * @param loginedUserId
	 */
	public void markTargetReaded(String accountId, int toType, String toId,String loginedUserId) {
		ContentValues contentValues = new ContentValues();
		contentValues.put("is_readed", 1);

		// Only rows whose msg_type is in this fixed list are marked read; rows of any other type
		// keep their current is_readed value.
		update("msg_detail", contentValues,
				"account_id=? AND msg_type IN(1,2,4,5,8,13,14,15,16) AND to_type=? AND to_id=? AND logined_user_id=?", new String[] { accountId,
						String.valueOf(toType), toId ,loginedUserId});
	}

	public List<MsgDetail> listByTarget(String accountId, int toType, String toId,String loginedUserId) {
		List<MsgDetail> msgDetails = new ArrayList<MsgDetail>();
		SQLiteDatabase sqLiteDatabase = null;
		try {
			lock.lock();
			sqLiteDatabase = openSQLiteDatabase();
			// Rows are sorted newest first here and then reversed below, so callers get the
			// conversation oldest first.
			Cursor cursor = sqLiteDatabase.query("msg_detail", MsgDetail.getColumnNames(),
					"account_id=? AND to_type=? AND to_id=? AND logined_user_id=?",
					new String[] { accountId, String.valueOf(toType), toId,loginedUserId }, null, null, "receive_time desc");

			while (cursor.moveToNext()) {
				MsgDetail detail = new MsgDetail();
				detail.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
				detail.setContent(cursor.getString(cursor.getColumnIndex("content")));
				detail.setFromAccountId(cursor.getString(cursor.getColumnIndex("from_account_id")));
				detail.setId(cursor.getString(cursor.getColumnIndex("id")));
				detail.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
				detail.setOut(cursor.getInt(cursor.getColumnIndex("is_out")) == 1);
				detail.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
				detail.setToType(cursor.getInt(cursor.getColumnIndex("to_type")));
				// receive_time is stored as text and turned back into a date by
				// DateUtils2.parseSecond.
				detail.setReceiveTime(DateUtils2.parseSecond(cursor.getString(cursor.getColumnIndex("receive_time"))));
				detail.setReaded(cursor.getInt(cursor.getColumnIndex("is_readed")) == 1);
				detail.setSent(cursor.getInt(cursor.getColumnIndex("is_sent")) == 1);
				detail.setFileName(cursor.getString(cursor.getColumnIndex("file_name")));
				detail.setSending(cursor.getInt(cursor.getColumnIndex("is_sending")) == 1);
				detail.setLoginedUserId(cursor.getString(cursor.getColumnIndex("logined_user_id")));
				msgDetails.add(detail);
			}
			cursor.close();
			// Example: rows received at 10:02, 10:01 and 10:00 come out of the cursor in that
			// order and end up as 10:00, 10:01, 10:02.
			Collections.reverse(msgDetails);

			// Media is attached after the cursor is closed. Images load a drawable from the path
			// held in content, voice keeps content as is, and video loads a drawable keyed by the
			// message id.
			for (MsgDetail msgDetail : msgDetails) {
				// attach media for image, voice and video messages
				if (msgDetail.getMsgType() == MsgType.IMAGE.getValue()) {
					msgDetail.setContentObj(MediaFileUtils.getImageDrawable(msgDetail.getContent()));
				} else if (msgDetail.getMsgType() == MsgType.VOICE.getValue()) {
					msgDetail.setContentObj(msgDetail.getContent());
				} else if (msgDetail.getMsgType() == MsgType.VIDEO.getValue()) {
					msgDetail.setContentObj(MediaFileUtils.getImageDrawable(msgDetail.getId()));
				}
			}
		} catch (Exception e) {
			// On failure the list filled so far is returned, so callers get a list, possibly
			// empty, and never null.
			LogUtils.error("sxzy", e.getMessage());
		} finally {
			closeSQLiteDatabase();
			lock.unlock();
		}
		return msgDetails;
	}

	/**
	 * Returns null when no row matches id and user. Unlike listByTarget it does not read file_name
	 * or is_sending, and it attaches media only for image and voice.
	 */
	public MsgDetail findDetail(String id,String loginedUserId) {
		MsgDetail detail = null;
		try {
			lock.lock();
			SQLiteDatabase sqLiteDatabase = openSQLiteDatabase();
			Cursor cursor = sqLiteDatabase.query("msg_detail", MsgDetail.getColumnNames(), "id=? AND logined_user_id=?",
					new String[] { id ,loginedUserId}, null, null, null);
			if (cursor.moveToNext()) {
				detail = new MsgDetail();
				detail.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
				detail.setContent(cursor.getString(cursor.getColumnIndex("content")));
				detail.setFromAccountId(cursor.getString(cursor.getColumnIndex("from_account_id")));
				detail.setId(cursor.getString(cursor.getColumnIndex("id")));
				detail.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
				detail.setOut(cursor.getInt(cursor.getColumnIndex("is_out")) == 1);
				detail.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
				detail.setToType(cursor.getInt(cursor.getColumnIndex("to_type")));
				detail.setReceiveTime(DateUtils2.parseSecond(cursor.getString(cursor.getColumnIndex("receive_time"))));
				detail.setReaded(cursor.getInt(cursor.getColumnIndex("is_readed")) == 1);
				detail.setSent(cursor.getInt(cursor.getColumnIndex("is_sent")) == 1);
				detail.setLoginedUserId(cursor.getString(cursor.getColumnIndex("logined_user_id")));
			}
			cursor.close();
			if (detail.getMsgType() == MsgType.IMAGE.getValue()) {
				detail.setContentObj(MediaFileUtils.getImageDrawable(detail.getContent()));
			} else if (detail.getMsgType() == MsgType.VOICE.getValue()) {
				detail.setContentObj(detail.getContent());
			}
		} catch (Exception e) {
			LogUtils.error("sxzy", e.getMessage());
		} finally {
			closeSQLiteDatabase();
			lock.unlock();
		}
		return detail;
	}

	/**
	 * 删除个人所有消息
	 * 
	 * @param accountId
	 */
	public void deleteByAccount(String accountId) {
		// Deletes by account_id alone, without logined_user_id, so rows for that account are
		// removed for every signed-in user.
		delete("msg_detail", "account_id=? ", new String[] { accountId });
	}

	/**
	 * Also filtered by account_id alone. Results stay newest first because, unlike listByTarget,
	 * the list is not reversed, and no media objects are attached.
	 */
	public List<MsgDetail> listByAccount(String accountId) {
		List<MsgDetail> details = new ArrayList<MsgDetail>();
		SQLiteDatabase sqLiteDatabase = null;
		try {
			lock.lock();
			sqLiteDatabase = openSQLiteDatabase();
			Cursor cursor = sqLiteDatabase.query("msg_detail", MsgDetail.getColumnNames(), "account_id=? ",
					new String[] { accountId }, null, null, "receive_time desc");

			while (cursor.moveToNext()) {
				MsgDetail detail = new MsgDetail();
				detail.setAccountId(cursor.getString(cursor.getColumnIndex("account_id")));
				detail.setContent(cursor.getString(cursor.getColumnIndex("content")));
				detail.setFromAccountId(cursor.getString(cursor.getColumnIndex("from_account_id")));
				detail.setId(cursor.getString(cursor.getColumnIndex("id")));
				detail.setMsgType(cursor.getInt(cursor.getColumnIndex("msg_type")));
				detail.setOut(cursor.getInt(cursor.getColumnIndex("is_out")) == 1);
				detail.setToId(cursor.getString(cursor.getColumnIndex("to_id")));
				detail.setToType(cursor.getInt(cursor.getColumnIndex("to_type")));
				detail.setReceiveTime(DateUtils2.parseSecond(cursor.getString(cursor.getColumnIndex("receive_time"))));
				detail.setReaded(cursor.getInt(cursor.getColumnIndex("is_readed")) == 1);
				detail.setSent(cursor.getInt(cursor.getColumnIndex("is_sent")) == 1);
				detail.setLoginedUserId(cursor.getString(cursor.getColumnIndex("logined_user_id")));
				details.add(detail);
			}
			cursor.close();
		} catch (Exception e) {
			LogUtils.error("sxzy", e.getMessage());
		} finally {
			closeSQLiteDatabase();
			lock.unlock();
		}
		return details;
	}
}
