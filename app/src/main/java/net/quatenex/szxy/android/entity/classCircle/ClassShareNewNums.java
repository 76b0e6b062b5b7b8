/*
 * Plain holder for one class-circle notification: which class, share and comment it concerns, who
 * caused it, when it happened, and a snippet of the share with its type. Every field has a getter
 * and a setter. setCreationTime is the only setter that converts its input, turning a millisecond
 * count into a Date.
 */
package net.quatenex.szxy.android.entity.classCircle;

import java.util.Date;

/**
 * 班级圈新消息（评论、赞）
 */
public class ClassShareNewNums {

	private String classId;
	private String shareId;
	private String commentId;
	private String commentContent;
	private String userId;
	private String userName;
	private String headIconUrl;
	private Date creationTime;
	/**
	 * Kept as the int that was received. No code here maps it to true or false.
	 */
	private int isNew;
	private int shareType;
	private String sharePiece;
	private int sharePieceType;

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getShareId() {
		return shareId;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}

	public String getCommentId() {
		return commentId;
	}

	public void setCommentId(String commentId) {
		this.commentId = commentId;
	}

	public String getCommentContent() {
		return commentContent;
	}

	public void setCommentContent(String commentContent) {
		this.commentContent = commentContent;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getHeadIconUrl() {
		return headIconUrl;
	}

	public void setHeadIconUrl(String headIconUrl) {
		this.headIconUrl = headIconUrl;
	}

	/**
	 * Returns null until setCreationTime has been called.
	 */
	public Date getCreationTime() {
		return creationTime;
	}

	/**
	 * The server sends the time as milliseconds.
	 */
	public void setCreationTime(long creationTime) {
		// Each call builds a new Date, replacing the previous object rather than changing it.
		this.creationTime = new Date(creationTime);
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public int getShareType() {
		return shareType;
	}

	public void setShareType(int shareType) {
		this.shareType = shareType;
	}

	public String getSharePiece() {
		return sharePiece;
	}

	public void setSharePiece(String sharePiece) {
		this.sharePiece = sharePiece;
	}

	public int getSharePieceType() {
		return sharePieceType;
	}

	public void setSharePieceType(int sharePieceType) {
		this.sharePieceType = sharePieceType;
	}
}
