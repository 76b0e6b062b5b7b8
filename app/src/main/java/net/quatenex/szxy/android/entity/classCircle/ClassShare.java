/*
 * Holds one class-circle post as a serializable bean and turns it into a row for the post table.
 * toContentValues writes the scalar fields under the column constants above. The comment and
 * praise lists are not written, and neither are islocal, commentText or commentSounds. The getters
 * and setters only return and store fields, with no checks or copying.
 */
package net.quatenex.szxy.android.entity.classCircle;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.List;

/**
 * 班级圈实体
 * 
 */
public class ClassShare implements Serializable {

	/**
	 * Table and column names for class-circle posts. PICS_TIP is camel case, unlike the other
	 * column names.
	 */
	public static final String TABLE_NAME = "mp_common_class_share";
	
	public static final String ID ="id";
	
	public static final String CLASS_ID ="class_id";
	
	public static final String USER_ID ="user_id";
	
	public static final String WORDS ="words";
	
	public static final String SHARE_TYPE ="share_type";
	
	public static final String TOP_ID  ="top_id" ;
	
	public static final String REPLY_USER_ID  ="reply_user_id" ;
	
	public static final String REPLY_NAME ="reply_name";
	
	public static final String CREATION_TIME ="creation_time";
	
	/**
	 * The column name is the same as ClassComment's LOGINEDUSERID. The field it maps to is spelled
	 * with a capital L.
	 */
	public static final String LOGINEDUSERID = "logined_user_id";
	
	public static final String REAL_NAME ="real_name";
	
	public static final String HEAD_ICON_URL = "head_icon_url";
	
	/**
	 * 带缩略图图片信息
	 */
	public static final String PICS = "pics";
	
	/**
	 * 带原图图片信息
	 */
	public static final String PICS_TIP = "picsTip";
	
	public static final String SOUNDS = "sounds";
	
	public static final String TIME_LENGTH  ="time_length";
	
	private static final long serialVersionUID = 3171051880103862654L;
	
	/** 主要内容*/
	private String id;					//班级圈唯一标识
	
	private String classId;				//班级iD
	
	private String userId;				//发表人的ID
	
	private String realName;			//发表人姓名
	
	private String replyUserId;			//评论人的ID  
	
	private String replyName;			//评论人姓名
	
	/**
	 * Both lists are serialized with the post. ClassComment and ClassSharePraise are themselves
	 * Serializable.
	 */
	private List<ClassComment> commentList;	//评论（对于同一个主题）
	
	private List<ClassSharePraise> praiseList;//赞论（对于同一个主题）
	
	/**
	 * Boxed Long, so it can be null; toString then prints "null".
	 */
	private Long creationTime;			//创建类容的时间
	
	private String words;				//发表文字
	
	private String pics;                //带缩略图名称
	
	private String picsTip;             //原图名称	
	
	private String sounds;				//发表音频
	
	private String topId;				//对主题的评论主题ID
	
	/**
	 * A primitive int, so a post whose type was never set reads 0 and is written as 0.
	 */
	private int shareType;				//分享类型
	
	/**
	 * Has only a getter and a setter. toContentValues does not write it, so it never reaches the
	 * table.
	 */
	private String islocal;
	
	private String headIconUrl;  //头像url
	
	
	/**
	 * A primitive int, so an unset length is written as 0 rather than null.
	 */
	private int timeLength;  //语音时长
	
	private String LoginedUserId;
	
	/**
	 * These two fields and commentText have no accessors in this class, and neither
	 * toContentValues nor toString includes them.
	 */
	private String commentText;//评论文本
	
	private String commentSounds;//评论语音
	
	/**
	 * 表mp_common_class_share的一行（评论、赞另存）
	 */
	public ContentValues toContentValues(){
		final ContentValues values = new ContentValues();
		values.put(ID, id);
		values.put(CLASS_ID, classId);
		values.put(USER_ID, userId);
		values.put(WORDS, words);
		// shareType and timeLength are boxed to Integer here, so these columns always get a
		// number.
		values.put(SHARE_TYPE, shareType);
		values.put(TOP_ID, topId);
		values.put(REPLY_USER_ID, replyUserId);
		values.put(REPLY_NAME, replyName);
		// A null creationTime is stored as a null column value, not 0.
		values.put(CREATION_TIME, creationTime);
		values.put(LOGINEDUSERID, LoginedUserId);
		values.put(REAL_NAME, realName);
		values.put(HEAD_ICON_URL, headIconUrl);
		values.put(PICS, pics);
		values.put(PICS_TIP, picsTip);
		values.put(SOUNDS, sounds);
		values.put(TIME_LENGTH, timeLength);
		return values;
	}
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setReplyUserId(String replyUserId) {
		this.replyUserId = replyUserId;
	}

	public void setReplyName(String replyName) {
		this.replyName = replyName;
	}

	/**
	 * Returns the stored list itself, so adding to or removing from it changes this post.
	 */
	public List<ClassComment> getCommentList() {
		return commentList;
	}

	public void setCommentList(List<ClassComment> commentList) {
		this.commentList = commentList;
	}

	public List<ClassSharePraise> getPraiseList() {
		return praiseList;
	}

	public void setPraiseList(List<ClassSharePraise> praiseList) {
		this.praiseList = praiseList;
	}

	/**
	 * Can return null. Unboxing the result into a long then throws NullPointerException.
	 */
	public Long getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(Long creationTime) {
		this.creationTime = creationTime;
	}

	public String getWords() {
		return words;
	}

	public void setWords(String words) {
		this.words = words;
	}

	public String getPics() {
		return pics;
	}

	public void setPics(String pics) {
		this.pics = pics;
	}

	public void setPicsTip(String picsTip) {
		this.picsTip = picsTip;
	}

	public String getSounds() {
		return sounds;
	}

	public void setSounds(String sounds) {
		this.sounds = sounds;
	}

	public void setTopId(String topId) {
		this.topId = topId;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public String getIslocal() {
		return islocal;
	}

	public void setIslocal(String islocal) {
		this.islocal = islocal;
	}

	public String getHeadIconUrl() {
		return headIconUrl;
	}

	public void setHeadIconUrl(String headIconUrl) {
		this.headIconUrl = headIconUrl;
	}

	public int getTimeLength() {
		return timeLength;
	}

	public void setTimeLength(int timeLength) {
		this.timeLength = timeLength;
	}

	public String getLoginedUserId() {
		return LoginedUserId;
	}

	/**
	 * The parameter has the same capital-L name as the field, so the this. qualifier is what makes
	 * the assignment reach the field.
	 */
	public void setLoginedUserId(String LoginedUserId) {
		this.LoginedUserId = LoginedUserId;
	}

	/**
	 * Joins twelve fields with colons and has no trailing colon, unlike ClassComment. For example,
	 * with only id "7" set, it gives "7:null:null:null:null:null:0:null:null:null:null:0".
	 */
	@Override
	public String toString(){
		// Leaves out realName, picsTip, the comment and praise lists, headIconUrl and the comment
		// drafts.
		return id + ":" + classId + ":" + userId + ":" + words + ":" + pics + ":"+ sounds + ":"+ shareType + ":" +topId + ":" +replyUserId + ":" + replyName + ":" + creationTime + ":" + timeLength;
	}

}
