/*
 * Holds one class-album post in memory and maps part of it to rows of the class_photo table.
 * getAllColumns lists the nine column names to read, and toContentValues builds the values to
 * write under the same nine names, so a column added to one must be added to the other. The
 * comment list, praise list and picTip have no column and are not written by toContentValues.
 */
package net.quatenex.szxy.android.entity;

import android.content.ContentValues;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import net.quatenex.szxy.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.android.util.DateUtils2;

/**
 * 班级相册.
 */
public class ClassPhoto implements Serializable {

    /**
     * A fixed serialVersionUID lets serialized instances be read after the class is recompiled, as
     * long as the fields stay compatible.
     */
    private static final long serialVersionUID = 5264555408316563139L;

    public static final String TABLE_NAME = "class_photo";

    public static final String ID = "id";
    public static final String USER_ID = "user_id";
    public static final String CLASS_ID = "class_id";
    public static final String USER_NAME = "user_name";
    public static final String CREATION_TIME = "creation_time";
    /**
     * This column holds the type field, not a field named contentType.
     */
    public static final String CONTENT_TYPE = "content_type";
    public static final String CONTENT = "content";
    public static final String OWNER_TYPE = "owner_type";
    /**
     * localUrl is written to this column, but no constructor sets it.
     */
    public static final String LOCAL_URL = "local_url";

    private String id;
    private String userId;
    private String classId;
    private String userName;
    private Date creationTime;
    /**
     * Stored under CONTENT_TYPE and written as an Integer value.
     */
    private int type;
    private String content;
    private int ownerType;
    /**
     * Not persisted, and no constructor sets it, so it stays null until setCommentList is called;
     * the same holds for praiseList.
     */
    private List<ClassComment> commentList;
    private List<ClassSharePraise> praiseList;
    /**
     * Null unless setLocalUrl runs first; toContentValues then writes null for local_url.
     */
    private String localUrl;
    /**
     * The constructor sets this, but it has no column, so toContentValues does not write it.
     */
    private String picTip;

    /**
     * @param id
     * @param userId
     * @param classId
     * @param userName
     * @param creationTime
     * @param type
     * @param content
     * @param ownerType
     * @param picTip
     */
    public ClassPhoto(String id, String userId, String classId, String userName, Date creationTime, int type, String content,
            int ownerType, String picTip) {
        // commentList, praiseList and localUrl are left null here; picTip is the only unpersisted
        // field this constructor sets.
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

    /**
     * Leaves every reference null and every int zero, so setters must fill the fields before
     * toContentValues is called.
     */
    public ClassPhoto() {
    }

    /**
     * Builds a new array on each call, so a caller may change it freely. The order differs from
     * toContentValues, which is keyed by name, so the order there does not matter.
     */
    public static String[] getAllColumns() {
        return new String[] { ID, USER_ID, CREATION_TIME, CONTENT_TYPE, CONTENT, CLASS_ID, USER_NAME, OWNER_TYPE, LOCAL_URL };
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ID, id);
        values.put(USER_ID, userId);
        // The date is written as text from DateUtils2.formatSecond, not as a number. A null
        // creationTime is handled however that helper handles it.
        values.put(CREATION_TIME, DateUtils2.formatSecond(creationTime));
        // type and ownerType go in as Integer values, while Column writes its numbers as strings.
        values.put(CONTENT_TYPE, type);
        values.put(CONTENT, content);
        values.put(CLASS_ID, classId);
        values.put(USER_NAME, userName);
        values.put(OWNER_TYPE, ownerType);
        values.put(LOCAL_URL, localUrl);
        return values;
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

    /**
     * Returns the held list itself, so a caller's changes to it show in this object; setPraiseList
     * and getPraiseList work the same way.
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

    public String getPicTip() {
        return picTip;
    }

    public void setPicTip(String picTip) {
        this.picTip = picTip;
    }

}
