/*
 * Carries one class-circle post: its author, text, media file names, voice length, and the
 * ClassComment and ClassSharePraise lists attached to it. The list setters store the given list
 * itself, and the getters return that same object. As a result, changes made through either side
 * are seen by the other. Unlike the comment and like types, it has no toContentValues.
 */
package net.quatenex.szxy.android.entity.classCircle;

import java.io.Serializable;
import java.util.List;

public class ShareContentDto implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/** 主要内容*/
	private String id;					//班级圈唯一标识
	
	/**
	 * Has a getter but no setter here, so setter-built instances read null.
	 */
	private String classId;				//班级iD
	
	private String userId;				//发表人的ID
	
	private String realName;			//发表人姓名
	
	/**
	 * Null until setCommentList is called, so callers that iterate it must check for null first.
	 */
	private List<ClassComment> commentList;	//评论列表（对于同一个主题）
	
	/**
	 * Null until setPraiseList is called, so it needs the same null check.
	 */
	private List<ClassSharePraise> praiseList;//赞列表（对于同一个主题）
	
	/**
	 * A Long that stays null until set, so unboxing it without a check throws
	 * NullPointerException.
	 */
	private Long creationTime;			//创建类容的时间
	
	private String words;				//发表文字
	
	private String pics;                //带缩略图名称
	
	private String picsTip;             //原图名称	
	
	private String sounds;				//发表音频
	
	private String topId;				//对主题的评论主题ID
	
	/**
	 * Write-only here: there is a setter but no getter.
	 */
	private int shareType;				//分享类型
	
	private String islocal;
	
	private String headIconUrl;  //头像url
	
	/**
	 * Stays 0 until setTimeLength is called.
	 */
	private int timeLength;  //语音时长

	public String getId() {
		return id;
	}

	public String getClassId() {
		return classId;
	}

	public String getUserId() {
		return userId;
	}

	public String getRealName() {
		return realName;
	}

	public List<ClassComment> getCommentList() {
		return commentList;
	}

	public List<ClassSharePraise> getPraiseList() {
		return praiseList;
	}

	public Long getCreationTime() {
		return creationTime;
	}

	public String getHeadIconUrl() {
		return headIconUrl;
	}

	public int getTimeLength() {
		return timeLength;
	}

	public String getWords() {
		return words;
	}

	public String getPics() {
		return pics;
	}

	public String getSounds() {
		return sounds;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public void setWords(String words) {
		this.words = words;
	}

	public void setCreationTime(Long creationTime) {
		this.creationTime = creationTime;
	}

	public void setTimeLength(int timeLength) {
		this.timeLength = timeLength;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public void setSounds(String sounds) {
		this.sounds = sounds;
	}

	public void setPics(String pics) {
		this.pics = pics;
	}

	public void setHeadIconUrl(String headIconUrl) {
		this.headIconUrl = headIconUrl;
	}

	public void setPraiseList(List<ClassSharePraise> praiseList) {
		this.praiseList = praiseList;
	}

	public void setCommentList(List<ClassComment> commentList) {
		this.commentList = commentList;
	}
}
