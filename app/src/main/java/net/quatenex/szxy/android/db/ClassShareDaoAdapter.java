/*
 * Stores and reads class-circle posts, with their likes and comments, in three local tables
 * through the insert, delete and query calls inherited from BasicDao2. The tables are
 * mp_common_class_share, mp_common_class_share_praise and mp_common_class_share_comment. Most rows
 * carry a logined_user_id column, and most reads and bulk deletes filter on it. Writes insert a
 * post first, then the likes and comments held in that post's lists. Reads load posts and then
 * attach likes and comments whose top_id equals the post id. Three inner mappers turn cursor rows
 * back into entity objects.
 */
package net.quatenex.szxy.android.db;

import android.database.Cursor;

import com.selmelia.andframe.bigapple.db.BasicDao2;
import com.selmelia.andframe.bigapple.db.callback.MultiRowMapper;
import com.selmelia.andframe.bigapple.db.callback.SingleRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.android.entity.classCircle.ClassShare;
import net.quatenex.szxy.android.entity.classCircle.ClassSharePraise;

public class ClassShareDaoAdapter extends BasicDao2 {
	
	/**
	 * Posts come back newest first, and getShareListByUserId keeps this order in the list it
	 * returns.
	 */
	private static final String SQL_FIND_CLASS_SHARE_BY_LOGINED_USER_ID = "SELECT * FROM mp_common_class_share where logined_user_id = ? order by creation_time desc";
	private static final String SQL_FIND_CLASS_SHARE_BY_LOGINED_USER_ID_USER_ID = "SELECT * FROM mp_common_class_share where logined_user_id = ? and user_id = ? ";
	private static final String SQL_FIND_CLASS_SHARE_BY_LOGINED_USER_ID_BY_ID = "SELECT * FROM mp_common_class_share where logined_user_id = ? and id = ?";
	/**
	 * Arguments bind in the order top_id, then logined_user_id, so the String arrays passed to
	 * this query must follow that order.
	 */
	private static final String SQL_FIND_COMMENT_BY_TOP_ID = "select * from mp_common_class_share_comment where top_id = ? and logined_user_id = ? order by creation_time desc";
	/**
	 * Unlike the query above, this matches on top_id alone, so comments stored under any logged-in
	 * user are returned.
	 */
	private static final String SQL_FIND_CLASSPHOTO_COMMENT_BY_TOP_ID = "select * from mp_common_class_share_comment where top_id = ? order by creation_time desc";
	private static final String SQL_FIND_PRAISE_BY_TOP_ID = "select * from mp_common_class_share_praise where top_id = ? and logined_user_id = ? order by creation_time desc";
	private static final String SQL_FIND_CLASSPHOT_PRAISE_BY_TOP_ID = "select * from mp_common_class_share_praise where top_id = ? order by creation_time desc";

	
	/**
	 * Returns false only for a null share and true otherwise; the insert's own outcome is not
	 * inspected. Only the post row is written here, not its praise or comment lists, which
	 * addBatchShare does write.
	 */
	public boolean addShare(ClassShare share) {
		if(share == null) {
			return false;
		}
		
		insert("mp_common_class_share", null, share.toContentValues());
		return true;
	}
	
	public boolean addPraise(ClassSharePraise praise) {
		if(praise == null) {
			return false;
		}
		
		insert("mp_common_class_share_praise", null, praise.toContentValues());
		return true;
	}
	
	/**
	 * 批量添加点赞信息
	 */
	public void addBatchPraise(List<ClassSharePraise> ps) {
		// A null or empty list does nothing.
		if(ps == null || ps.size() == 0) {
			return;
		}
		for(ClassSharePraise p : ps) {
			insert("mp_common_class_share_praise", null, p.toContentValues());
		}
	}
	
	/**
	 * 取消点赞
	 */
	public boolean cancelPraise(String topId, String userId) {
		// Rows are matched on top_id and user_id only, so a like by this user on this post is
		// removed under every logged-in user. The true result means only that both ids were
		// non-null.
		if(topId == null || userId == null) {
			return false;
		}
		
		delete("mp_common_class_share_praise", "top_id =? AND user_id =? ", new String[] {topId, userId});
		return true;
	}
	
	/**
	 * 批量添加分享信息
	 */
	public void addBatchShare(List<ClassShare> cs) {
		if(cs == null || cs.size() == 0) {
			return;
		}
		for(ClassShare u : cs) {
			insert("mp_common_class_share", null, u.toContentValues());
			List<ClassSharePraise> ps = u.getPraiseList();
			List<ClassComment> cc = u.getCommentList();
			// Before each like is inserted, it is stamped with the post's logged-in user and with
			// the post author as its top user. top_id is not set here, so the later lookups by
			// post id find only likes and comments that already carry that post's id.
			for(ClassSharePraise p : ps) {
				p.setLoginedUserId(u.getLoginedUserId());
				p.setTopUserId(u.getUserId());
			}
			addBatchPraise(ps); //操作点赞信息
			// Comments get only the logged-in user from the post. Their top user stays as given.
			for(ClassComment c : cc) {
				c.setLoginedUserId(u.getLoginedUserId());
			}
			addComments(cc); //操作评论信息
		}
	}
	
	/**
	 * 根据topId和登陆用户查找点赞信息
	 */
	public Map<String, List<ClassSharePraise>> getTopId2PraiseMap(String topId, String loginedUserId) {
		Map<String, List<ClassSharePraise>> topId2PraiseMap = new HashMap<String, List<ClassSharePraise>>();
		// The returned map always holds exactly one entry, keyed by topId, whose value is whatever
		// query returns for the matching likes.
		List<ClassSharePraise> praiseList = query(SQL_FIND_PRAISE_BY_TOP_ID, new String[] { topId, loginedUserId }, new MultiRowPraiseMapper());
		topId2PraiseMap.put(topId, praiseList);
		return topId2PraiseMap;
	}
	
	
	/**
	 * 根据topId查找点赞信息
	 */
	public Map<String, List<ClassSharePraise>> getTopIdPraiseMap(String topId) {
		Map<String, List<ClassSharePraise>> topId2PraiseMap = new HashMap<String, List<ClassSharePraise>>();
		List<ClassSharePraise> praiseList = query(SQL_FIND_CLASSPHOT_PRAISE_BY_TOP_ID, new String[] { topId }, new MultiRowPraiseMapper());
		topId2PraiseMap.put(topId, praiseList);
		return topId2PraiseMap;
	}
	
	/**
	 * 根据登陆用户获取班级分享信息
	 */
	public List<ClassShare> getShareListByUserId(String userId) { 
		List<ClassShare> classShareList = new ArrayList<ClassShare>();
		Map<String, List<ClassSharePraise>> topId2PraiseMap = new HashMap<String, List<ClassSharePraise>>();
		Map<String, List<ClassComment>> topId2CommentMap = new HashMap<String, List<ClassComment>>();
		// Each post then costs two more queries, one for likes and one for comments, both filtered
		// by the same userId. For ten posts that makes 21 queries in total.
		classShareList = query(SQL_FIND_CLASS_SHARE_BY_LOGINED_USER_ID, new String[] { userId }, new MMultiRowMapper());
		for(ClassShare classShare : classShareList) {
			topId2PraiseMap = getTopId2PraiseMap(classShare.getId(), userId);
			classShare.setPraiseList(topId2PraiseMap.get(classShare.getId()));
			topId2CommentMap = getTopId2CommentMap(classShare.getId(), userId);
			classShare.setCommentList(topId2CommentMap.get(classShare.getId()));
		}
		return classShareList;
	}
	
	/*
	 * 
	 * retrieve ClassShare by ID
	 */
	public ClassShare getClassShareByID(String loginedUserId, String Id) { 
		ClassShare classShare = new ClassShare();
		Map<String, List<ClassSharePraise>> topId2PraiseMap = new HashMap<String, List<ClassSharePraise>>();
		Map<String, List<ClassComment>> topId2CommentMap = new HashMap<String, List<ClassComment>>();
		classShare = query(SQL_FIND_CLASS_SHARE_BY_LOGINED_USER_ID_BY_ID, new String[]{loginedUserId, Id}, new SingleClassShareInfo());
		// A null from the single-row query is treated as not found, and no like or comment lookups
		// are made.
		if (classShare == null) {
			return null;
		}
		// Id is used both as the post id and as top_id, which is the key the like and comment rows
		// carry.
		topId2PraiseMap = getTopId2PraiseMap(Id, loginedUserId);
		topId2CommentMap = getTopId2CommentMap(Id, loginedUserId);
		classShare.setCommentList(topId2CommentMap.get(Id));
		classShare.setPraiseList(topId2PraiseMap.get(Id));
		return classShare;
	}
	
	/**
	 * 根据登陆用户Id删除所有分享
	 */
	public void removeAllClassShareByUserId(String userId) {
		// Each of the three tables is cleared by logined_user_id on its own.
		delete("mp_common_class_share_praise", "logined_user_id=?", new String[] { userId });
		delete("mp_common_class_share", "logined_user_id=?", new String[] { userId });
		delete("mp_common_class_share_comment", "logined_user_id=?", new String[] { userId });
	}
	
	
	
	/**
	 * 根据登陆用户Id和用户Id删除所有分享
	 */
	public void removeAllClassShareByLogIdUserId(String loginedUserId, String userId) {
		// In every table, user_id is the row's own author. So the comments removed are those
		// written by userId, not every comment on userId's posts.
		delete("mp_common_class_share_praise", "logined_user_id=? and user_id=?", new String[] { loginedUserId, userId });
		delete("mp_common_class_share", "logined_user_id=? and user_id=?", new String[] { loginedUserId, userId });
		delete("mp_common_class_share_comment", "logined_user_id=? and user_id=?", new String[] { loginedUserId, userId });
	}
	
	/**
	 * 添加评论信息
	 */
	public void addComments(List<ClassComment> commentList) {
		if(commentList == null || commentList.size() == 0) {
			return;
		}
		for(ClassComment comment : commentList) {
			insert("mp_common_class_share_comment", null, comment.toContentValues());
		}
	}
	
	/**
	 * 添加单个评论
	 */
	public void addComment(ClassComment comment) {
		if(comment != null) {
			insert("mp_common_class_share_comment", null, comment.toContentValues());
		}
	}
	
	/**
	 * 根据topId和登陆用户查找评论信息
	 */
	public Map<String, List<ClassComment>> getTopId2CommentMap(String topId, String loginedUserId) {
		Map<String, List<ClassComment>> topId2CommentMap = new HashMap<String, List<ClassComment>>();
		// As with likes, the map always has one entry, keyed by topId.
		List<ClassComment> commentList = query(SQL_FIND_COMMENT_BY_TOP_ID, new String[] { topId, loginedUserId }, new MultiRowCommentMapper());
		topId2CommentMap.put(topId, commentList);
		return topId2CommentMap;
	}
	
	/**
	 * 根据topId查找评论信息
	 */
	public Map<String, List<ClassComment>> getTopIdCommentMap(String topId) {
		Map<String, List<ClassComment>> topId2CommentMap = new HashMap<String, List<ClassComment>>();
		List<ClassComment> commentList = query(SQL_FIND_CLASSPHOTO_COMMENT_BY_TOP_ID, new String[] { topId }, new MultiRowCommentMapper());
		topId2CommentMap.put(topId, commentList);
		return topId2CommentMap;
	}
	
	/**
	 * 根据id删除评论
	 */
	public boolean deleteCommentById(String id) {
		// true means only that id was non-null, not that a row was deleted.
		boolean flag = false;
		if (id != null) {
			delete("mp_common_class_share_comment", "id=?", new String[] { id });
			flag = true;
		}
		return flag;
	}
	
	/**
	 * 根据id删除分享信息
	 */
	public boolean deleteClassShareById(String id) {
		boolean flag = false;
		if (id != null) {
			// Removes only the post row. Its likes and comments stay in the other two tables under
			// their top_id.
			delete("mp_common_class_share", "id=?", new String[] { id });
			flag = true;
		}
		return flag;
	}
	
	/**
	 * Reuses the post mapping for a single row. The row index 1 is passed, but MMultiRowMapper
	 * never reads its second argument.
	 */
	class SingleClassShareInfo implements SingleRowMapper<ClassShare> {

		@Override
		public ClassShare mapRow(Cursor rs) throws SQLException {
			// The mapper reads the current cursor row.
			MMultiRowMapper mapper = new MMultiRowMapper();
			return mapper.mapRow(rs, 1);
		}
	}
	
	
	class MultiRowCommentMapper implements MultiRowMapper<ClassComment> {

		@Override
		public ClassComment mapRow(Cursor cursor, int arg1) throws SQLException {
			ClassComment comment = new ClassComment();
			comment.setId(cursor.getString(cursor.getColumnIndex("id")));
			comment.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
			comment.setWords(cursor.getString(cursor.getColumnIndex("words")));
			comment.setRealName(cursor.getString(cursor.getColumnIndex("real_name")));
			comment.setTopId(cursor.getString(cursor.getColumnIndex("top_id")));
			comment.setReplyUserId(cursor.getString(cursor.getColumnIndex("reply_user_id")));
			comment.setReplyName(cursor.getString(cursor.getColumnIndex("reply_name")));
			comment.setLoginedUserId(cursor.getString(cursor.getColumnIndex("logined_user_id")));
			// creation_time is read as text and parsed. Long.parseLong throws
			// NumberFormatException if the value is null or not numeric.
			comment.setCreationTime(Long.parseLong(cursor.getString(cursor.getColumnIndex("creation_time"))));
			return comment;
		}
		
	}
	
	class MultiRowPraiseMapper implements MultiRowMapper<ClassSharePraise> {

		@Override
		public ClassSharePraise mapRow(Cursor cursor, int arg1) throws SQLException {
			ClassSharePraise praise = new ClassSharePraise();
			praise.setClassId(cursor.getString(cursor.getColumnIndex("class_id")));
			praise.setTopId(cursor.getString(cursor.getColumnIndex("top_id")));
			praise.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
			praise.setTopUserId(cursor.getString(cursor.getColumnIndex("top_user_id")));
			// is_new is read as an int, unlike the text columns around it.
			praise.setIsNew(cursor.getInt(cursor.getColumnIndex("is_new")));
			praise.setCreationTime(Long.parseLong(cursor.getString(cursor.getColumnIndex("creation_time"))));
			praise.setLoginedUserId(cursor.getString(cursor.getColumnIndex("logined_user_id")));
			praise.setRealName(cursor.getString(cursor.getColumnIndex("real_name")));
			return praise;
		}
	}
	
	class MMultiRowMapper implements MultiRowMapper<ClassShare> {

		@Override
		public ClassShare mapRow(Cursor cursor, int arg1) throws SQLException {
			// Fills only the post's own columns. Its praise and comment lists are left for
			// getShareListByUserId or getClassShareByID to attach.
			ClassShare comment = new ClassShare();
			comment.setId(cursor.getString(cursor.getColumnIndex("id")));
			comment.setClassId(cursor.getString(cursor.getColumnIndex("class_id")));
			comment.setUserId(cursor.getString(cursor.getColumnIndex("user_id")));
			comment.setWords(cursor.getString(cursor.getColumnIndex("words")));
			comment.setRealName(cursor.getString(cursor.getColumnIndex("real_name")));
			comment.setPics(cursor.getString(cursor.getColumnIndex("pics")));
			comment.setSounds(cursor.getString(cursor.getColumnIndex("sounds")));
			comment.setTimeLength(cursor.getInt(cursor.getColumnIndex("time_length")));
			comment.setShareType(cursor.getInt(cursor.getColumnIndex("share_type")));
			comment.setTopId(cursor.getString(cursor.getColumnIndex("top_id")));
			comment.setReplyUserId(cursor.getString(cursor.getColumnIndex("reply_user_id")));
			comment.setReplyName(cursor.getString(cursor.getColumnIndex("reply_name")));
			comment.setLoginedUserId(cursor.getString(cursor.getColumnIndex("logined_user_id")));
			// The same parsing rule for creation_time applies here as in the comment mapper.
			comment.setCreationTime(Long.parseLong(cursor.getString(cursor.getColumnIndex("creation_time"))));
			comment.setHeadIconUrl(cursor.getString(cursor.getColumnIndex("head_icon_url")));
			return comment;
		}
	}
}
