/*
 * Serializable record of a class-circle like: who liked it (userId, realName), which topic (topId)
 * and whose topic (topUserId), the class, a new flag and the creation time. toContentValues writes
 * eight of these fields to mp_common_class_share_praise, under the column-name constants declared
 * here. sequence, headIconUrl, praiseType and remark stay in memory only and are not part of that
 * row.
 */
package net.quatenex.szxy.android.entity.classCircle;

import android.content.ContentValues;

import java.io.Serializable;

/**
 * 班级圈赞实体
 * 
 */
public class ClassSharePraise implements Serializable{

	public static final String TABLE_NAME = "mp_common_class_share_praise";

	public static final String CLASS_ID ="class_id";
	
	public static final String TOP_ID = "top_id";
	
	public static final String USER_ID = "user_id";
	
	public static final String TOP_USER_ID = "top_user_id";
	
	public static final String IS_NEW = "is_new";
	
	public static final String CREATION_TIME = "creation_time";
	
	public static final String LOGINED_USER_ID = "logined_user_id";
	
	public static final String REAL_NAME = "real_name";
	
	private static final long serialVersionUID = -7123216785319807820L;
	
	private String classId;
	
	private String topId;
	
	private String userId;
	
	private String topUserId;
	
	/**
	 * Written to is_new exactly as set; it stays 0 unless setIsNew is called.
	 */
	private int isNew;
	
	/**
	 * A Long rather than a long, so it can be null; in that case creation_time is put as null
	 * rather than 0.
	 */
	private Long creationTime;
	
	private String realName;
	
	/**
	 * Set through setLoginedUserId and written to the logined_user_id column.
	 */
	private String LoginedUserId;
	
	/**
	 * Kept in memory only; toContentValues does not write it.
	 */
	private int sequence;
	
	/**
	 * 头像
	 */
	private String headIconUrl;
	
	/**
	 * Kept in memory only; toContentValues does not write it.
	 */
	private int praiseType;

	private String remark;
	
	/**
	 * Builds a new ContentValues on each call, using the constants above as keys, so renaming a
	 * column means changing only its constant. A row read back from this table cannot restore
	 * headIconUrl, praiseType, sequence or remark.
	 */
	public ContentValues toContentValues(){
		final ContentValues values = new ContentValues() ;
		values.put(CLASS_ID, classId) ;
		values.put(TOP_ID, topId);
		values.put(USER_ID, userId) ;
		values.put(TOP_USER_ID, topUserId);
		values.put(IS_NEW, isNew);
		values.put(CREATION_TIME, creationTime) ;
		values.put(LOGINED_USER_ID, LoginedUserId);
		values.put(REAL_NAME, realName);
		return values ;
	}
	
	public void setClassId(String classId) {
		this.classId = classId;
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



	public String getTopUserId() {
		return topUserId;
	}

	public void setTopUserId(String topUserId) {
		this.topUserId = topUserId;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public void setCreationTime(Long creationTime) {
		this.creationTime = creationTime;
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
	 * @param sequence the sequence to set
	 */
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	/**
	 * @param loginedUserId the loginedUserId to set
	 */
	public void setLoginedUserId(String loginedUserId) {
		this.LoginedUserId = loginedUserId;
	}

	/**
	 * @return the praiseType
	 */
	public int getPraiseType() {
		return praiseType;
	}

	/**
	 * @param praiseType the praiseType to set
	 */
	public void setPraiseType(int praiseType) {
		this.praiseType = praiseType;
	}
	

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getHeadIconUrl() {
		return headIconUrl;
	}

	public void setHeadIconUrl(String headIconUrl) {
		this.headIconUrl = headIconUrl;
	}
}
