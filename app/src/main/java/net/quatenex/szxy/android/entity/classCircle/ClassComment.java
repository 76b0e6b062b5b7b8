package net.quatenex.szxy.android.entity.classCircle;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * 班级圈评论实体
 * 
 */
public class ClassComment implements Serializable{

	public static final String TABLE_NAME = "mp_common_class_share_comment";
	
	public static final String ID = "id";
	
	public static final String TOP_ID = "top_id";
	
	public static final String USER_ID = "user_id";
	
	public static final String WORDS = "words";
	
	public static final String REPLY_USER_ID = "reply_user_id";
	
	public static final String REPLY_NAME = "reply_name";
	
	public static final String CREATION_TIME = "creation_time";
	
	/**
	 * Column for the LoginedUserId field, which is spelled with a capital L.
	 */
	public static final String LOGINEDUSERID = "logined_user_id";
	
	public static final String REAL_NAME = "real_name";
	
	public static final String HEAD_ICON = "head_icon";
	
	private static final long serialVersionUID = 4508960622206427516L;
	
	private String topId;					//评论主题的id
	
	private String userId;					//发表评论人的id
	
	private String realName;				//发表评论人真实姓名
	
	private String replyUserId;
	
	private String replyName;	

	/**
	 * Primitive long, so a comment whose time was never set is stored as 0.
	 */
	private long creationTime;				//评论创建的时间
	
	private String words;					//评论内容
	
	/** 主键*/
	private String id;

	/**
	 * 登录用户id
	 */
	private String LoginedUserId;
	
	/** 类型  */
	private int commentType;
	
	/** 头像地址*/
	private String headIcon;

	/**
	 * commentType is not written, so it lives only in memory and is lost on a database round trip.
	 * creationTime goes in as a number, not a formatted date string.
	 */
	public ContentValues toContentValues(){
		final ContentValues values = new ContentValues() ;
		values.put(ID, id) ;
		values.put(TOP_ID, topId);
		values.put(USER_ID, userId) ;
		values.put(WORDS, words);
		values.put(REPLY_USER_ID, replyUserId);
		values.put(REPLY_NAME, replyName) ;
		values.put(CREATION_TIME, creationTime);
		values.put(LOGINEDUSERID, LoginedUserId);
		values.put(REAL_NAME, realName);
		values.put(HEAD_ICON, headIcon);
		return values ;
	}

	/**
	 * @return the topId
	 */
	public String getTopId() {
		return topId;
	}

	/**
	 * @param topId the topId to set
	 */
	public void setTopId(String topId) {
		this.topId = topId;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}


	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}


	/**
	 * @return the realName
	 */
	public String getRealName() {
		return realName;
	}


	/**
	 * @param realName the realName to set
	 */
	public void setRealName(String realName) {
		this.realName = realName;
	}


	/**
	 * @return the replyUserId
	 */
	public String getReplyUserId() {
		return replyUserId;
	}


	/**
	 * @param replyUserId the replyUserId to set
	 */
	public void setReplyUserId(String replyUserId) {
		this.replyUserId = replyUserId;
	}


	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}


	/**
	 * @return the words
	 */
	public String getWords() {
		return words;
	}


	/**
	 * @param words the words to set
	 */
	public void setWords(String words) {
		this.words = words;
	}


	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}


	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}


	/**
	 * No this. is needed because the parameter differs from the capital-L field only in case.
	 */
	public void setLoginedUserId(String loginedUserId) {
		LoginedUserId = loginedUserId;
	}

	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public void setHeadIcon(String headIcon) {
		this.headIcon = headIcon;
	}

	@Override
	public String toString() {
		// Null fields print as "null". realName, headIcon, LoginedUserId and commentType are left
		// out, and the string ends with a colon.
		return id + ":" + userId + ":" + words + ":" + topId + ":" +replyUserId + ":" + replyName + ":" + creationTime + ":";
	}


	/**
	 * @return the commentType
	 */
	public int getCommentType() {
		return commentType;
	}


	/**
	 * @param commentType the commentType to set
	 */
	public void setCommentType(int commentType) {
		this.commentType = commentType;
	}

	public String getReplyName() {
		return replyName;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public String getHeadIcon() {
		return headIcon;
	}
}
