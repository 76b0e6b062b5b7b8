/*
 * Holds one class photo post: who posted it, in which class, when, its content and type, and its
 * comments and praises. toContentValues maps the stored fields onto the column-name constants so
 * the record can be written to the table named by TABLE_NAME, with the creation time sent as
 * formatted text. The comment and praise lists live only in the object and are not part of those
 * values.
 */
package net.quatenex.szxy.android.entity.clazz;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.android.util.DateUtils2;

public class ClassPhoto implements Serializable {

	/**
	 * Fixed so that serialized copies stay readable after the class changes; altering it makes
	 * earlier serialized instances fail to load.
	 */
	private static final long serialVersionUID = 5264555408316563139L;

	/**
	 * The table name and the column-name constants below are the keys toContentValues writes, so
	 * renaming one changes the storage schema it targets.
	 */
	public static final String TABLE_NAME = "class_photo";

	public static final String ID = "id";
	public static final String USER_ID = "user_id";
	public static final String CREATION_TIME = "creation_time";
	public static final String CONTENT_TYPE = "content_type";
	public static final String CONTENT = "content";
	public static final String CLASS_ID = "class_id";
	
	public static final String USER_NAME = "user_name";

	public static final String LOCAL_URL = "local_url";

	public static final String OWNER_TYPE = "owner_type";

	private String id;
	private String userId;
	private String classId;
	private String userName;
	private String picTip;
	private Date creationTime;
	private int type;
	private String content;
	private int ownerType;
	
	private String localUrl;
	private String fileNames;
	
	/**
	 * Both lists start empty, so getCommentList and getPraiseList return a usable list until a
	 * setter replaces it. The getters hand back the live list, so a caller that adds to it changes
	 * this object.
	 */
	private List<ClassComment> commentList = new ArrayList<ClassComment>();
	private List<ClassSharePraise> praiseList = new ArrayList<ClassSharePraise>();
	
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(ID, id);
		values.put(USER_ID, userId);
		// ContentValues has no Date type, so the time is stored as the string
		// DateUtils2.formatSecond produces.
		values.put(CREATION_TIME, DateUtils2.formatSecond(creationTime));
		// The type field is written under the content_type column.
		values.put(CONTENT_TYPE, type);
		values.put(CONTENT, content);
		values.put(CLASS_ID, classId);
		values.put(USER_NAME, userName);
		values.put(OWNER_TYPE, ownerType);
		values.put(LOCAL_URL, localUrl);
		return values;
	}

	/**
	 * Fills every field except localUrl and fileNames; the comment and praise lists stay empty.
	 */
	public ClassPhoto(String id, String userId, String classId, String userName, Date creationTime, int type, String content, int ownerType, String picTip) {
		this.id = id;
		this.userId = userId;
		this.classId = classId;
		this.userName = userName;
		this.creationTime = creationTime;
		this.type = type;
		this.content = content;
		this.ownerType = ownerType;
		this.picTip = picTip;
	}

	public ClassPhoto() {
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getClassId() {
		return classId;
	}
	public void setClassId(String classId) {
		this.classId = classId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public Date getCreationTime() {
		return creationTime;
	}
	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public int getOwnerType() {
		return ownerType;
	}
	public void setOwnerType(int ownerType) {
		this.ownerType = ownerType;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public void setLocalUrl(String localUrl) {
		this.localUrl = localUrl;
	}
	public void setFileNames(String fileNames) {
		this.fileNames = fileNames;
	}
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
	
}
