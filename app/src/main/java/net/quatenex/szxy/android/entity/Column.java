/*
 * Holds one content column entry in memory and maps part of it to rows of the su_column table.
 * getAllColumns lists the fourteen persisted column names for reading, and toContentValues builds
 * values under the same fourteen names for writing, so both must be edited together when a column
 * is added. Many fields, such as modifyTime, creationTime, dataStatus, needToken, videoUrl and the
 * two email fields, live only in memory and are not written. Neither constructor sets
 * sourceAuthor, orderNum or loginedUserId, so toContentValues writes null for them unless their
 * setters run first.
 */
package net.quatenex.szxy.android.entity;

import android.content.ContentValues;

import com.selmelia.base.wpcf.util.DateUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * 栏目.
 */
public class Column implements Serializable {

    /**
     * A fixed serialVersionUID lets serialized instances be read after the class is recompiled, as
     * long as the fields stay compatible.
     */
    private static final long serialVersionUID = -7566387742898689000L;

    /**
     * These three codes differ from dataStatus's default of -1, so an instance whose status was
     * never set matches none of them. Nothing in this class compares against them.
     */
    public static final int DATA_STATUS_ADDED = 0;
    public static final int DATA_STATUS_MODIFYED = 1;
    public static final int DATA_STATUS_DELETED = 2;

    public static final String TABLE_NAME = "su_column";

    public static final String ID = "id";
    public static final String TITLE = "title";
    public static final String COLUMN_TYPE = "column_type";
    /**
     * The constant name has no underscores, but the column name it holds does: third_part_url.
     */
    public static final String THIRDPARTURL = "third_part_url";
    public static final String SOURCE = "source";
    public static final String CONTENT = "content";
    public static final String PICTURE_URL = "picture_url";
    public static final String SOURCE_AUTHOR = "source_author";
    public static final String PUBLISH_TIME = "publish_time";
    public static final String CLICKED_COUNT = "clicked_count";
    public static final String REMARK = "remark";
    public static final String REGION_ID = "region_id";
    public static final String ORDER_NUM = "order_num";
    /**
     * Like THIRDPARTURL, the constant name is run together while the column name, logined_user_id,
     * uses underscores.
     */
    public static final String LOGINEDUSERID = "logined_user_id";

    private String id;
    private String title;
    /**
     * Kept as an int here but written to the table as decimal text.
     */
    private int columnType;
    private String targetId;
    private String titleTypeId;
    private String source;
    private String content;
    private String pictureUrl;
    private String operatorId;
    private Date modifyTime;
    private Date creationTime;
    private String sourceAuthor;
    private String sourceAuthorEmail; // 作者的邮件
    private String supportEmail; // 服务的邮件
    private Date publishTime;
    private String videoUrl;
    /**
     * Kept as a long, and written as decimal text like columnType.
     */
    private long clickedCount;
    private String realContent;
    private String remark;
    private String regionId;
    private String orderNum;
    /**
     * Starts at -1 rather than 0, so a fresh instance does not look like DATA_STATUS_ADDED.
     */
    private int dataStatus = -1;
    private int hasReadNum;
    private String columnTypeName;
    private String loginedUserId;
    /**
     * Set only by the thirteen-argument constructor or by setThirdPartUrl; otherwise
     * toContentValues writes null.
     */
    private String thirdPartUrl;
    private int channelPlace; // 渠道上下位置
    private boolean isPublish;
    private boolean needToken; // 模块Item是否需要带token值

    /**
     * Leaves thirdPartUrl null, so a row built from this instance gets null in third_part_url
     * unless setThirdPartUrl is called first.
     */
    public Column(String id, int columnType, String columnTypeName, String title, Date modifyTime, Date publishTime,
            long clickedCount, String content, String source, String remark, String pictureUrl, String regionId) {
        this.id = id;
        this.columnType = columnType;
        this.columnTypeName = columnTypeName;
        this.title = title;
        this.modifyTime = modifyTime;
        this.publishTime = publishTime;
        this.clickedCount = clickedCount;
        this.content = content;
        this.source = source;
        this.remark = remark;
        this.pictureUrl = pictureUrl;
        this.regionId = regionId;
    }

    /**
     * Repeats the twelve-argument constructor's assignments instead of calling it, then adds
     * thirdPartUrl, so a change to one constructor must be copied by hand to the other.
     */
    public Column(String id, int columnType, String columnTypeName, String title, Date modifyTime, Date publishTime,
            long clickedCount, String content, String source, String remark, String pictureUrl, String regionId,
            String thirdPartUrl) {
        this.id = id;
        this.columnType = columnType;
        this.columnTypeName = columnTypeName;
        this.title = title;
        this.modifyTime = modifyTime;
        this.publishTime = publishTime;
        this.clickedCount = clickedCount;
        this.content = content;
        this.source = source;
        this.remark = remark;
        this.pictureUrl = pictureUrl;
        this.regionId = regionId;
        this.thirdPartUrl = thirdPartUrl;
    }

    /**
     * Every reference stays null, numbers stay zero, booleans stay false and dataStatus stays -1
     * until setters run.
     */
    public Column() {
    }

    /**
     * Builds a new array on each call and lists the same fourteen names that toContentValues
     * writes.
     */
    public static String[] getAllColumns() {
        return new String[] { ID, TITLE, COLUMN_TYPE, SOURCE, CONTENT, PICTURE_URL, CLICKED_COUNT, PUBLISH_TIME,
                SOURCE_AUTHOR, REMARK, REGION_ID, ORDER_NUM, LOGINEDUSERID, THIRDPARTURL };
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(ID, id);
        values.put(TITLE, title);
        // Concatenating with "" turns the int into its decimal text, so a columnType of 3 is
        // stored as "3". This picks the String overload of put instead of the Integer one.
        values.put(COLUMN_TYPE, "" + columnType);
        values.put(SOURCE, source);
        values.put(CONTENT, content);
        values.put(PICTURE_URL, pictureUrl);
        // Works the same way for the long clickedCount, so 1024 becomes "1024". Because the value
        // is a long, large counts are not cut down to an int.
        values.put(CLICKED_COUNT, "" + clickedCount);
        // The date is written as text from DateUtils.date2StringBySecond. A null publishTime is
        // handled however that library helper handles it.
        values.put(PUBLISH_TIME, DateUtils.date2StringBySecond(publishTime));
        // Neither constructor assigns sourceAuthor, so it is null here unless setSourceAuthor ran
        // first.
        values.put(SOURCE_AUTHOR, sourceAuthor);
        values.put(REMARK, remark);
        values.put(REGION_ID, regionId);
        // orderNum and loginedUserId are also never set by a constructor and are null unless their
        // setters ran first.
        values.put(ORDER_NUM, orderNum);
        values.put(LOGINEDUSERID, loginedUserId);
        values.put(THIRDPARTURL, thirdPartUrl);
        return values;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getColumnType() {
        return columnType;
    }

    public void setColumnType(int columnType) {
        this.columnType = columnType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getTitleTypeId() {
        return titleTypeId;
    }

    public void setTitleTypeId(String titleTypeId) {
        this.titleTypeId = titleTypeId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public long getClickedCount() {
        return clickedCount;
    }

    public void setClickedCount(long clickedCount) {
        this.clickedCount = clickedCount;
    }

    /**
     * The int overload widens its argument to long, so setClickedCount(5) stores the same 5L as
     * the long form.
     */
    public void setClickedCount(int clickedCount) {
        this.clickedCount = clickedCount;
    }

    public Date getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(Date publishTime) {
        this.publishTime = publishTime;
    }

    public String getSourceAuthor() {
        return sourceAuthor;
    }

    public void setSourceAuthor(String sourceAuthor) {
        this.sourceAuthor = sourceAuthor;
    }

    public String getSourceAuthorEmail() {
        return sourceAuthorEmail;
    }

    public void setSourceAuthorEmail(String sourceAuthorEmail) {
        this.sourceAuthorEmail = sourceAuthorEmail;
    }

    public String getSupportEmail() {
        return supportEmail;
    }

    public void setSupportEmail(String supportEmail) {
        this.supportEmail = supportEmail;
    }

    /**
     * Returns -1 until setDataStatus is called, because of the field default.
     */
    public int getDataStatus() {
        return dataStatus;
    }

    public void setDataStatus(int dataStatus) {
        this.dataStatus = dataStatus;
    }

    public int getChannelPlace() {
        return channelPlace;
    }

    public void setChannelPlace(int channelPlace) {
        this.channelPlace = channelPlace;
    }

    /**
     * Not persisted: toContentValues has no column for it, so it is false on any instance the
     * no-arg or field constructors create until setPublish runs.
     */
    public boolean isPublish() {
        return isPublish;
    }

    public void setPublish(boolean isPublish) {
        this.isPublish = isPublish;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getColumnTypeName() {
        return columnTypeName;
    }

    public void setColumnTypeName(String columnTypeName) {
        this.columnTypeName = columnTypeName;
    }

    public String getRealContent() {
        return realContent;
    }

    public void setRealContent(String realContent) {
        this.realContent = realContent;
    }

    public int getHasReadNum() {
        return hasReadNum;
    }

    public void setHasReadNum(int hasReadNum) {
        this.hasReadNum = hasReadNum;
    }

    /**
     * Defaults to false and has no column, so it must be set again on any instance built without
     * this setter.
     */
    public boolean isNeedToken() {
        return needToken;
    }

    public void setNeedToken(boolean needToken) {
        this.needToken = needToken;
    }

    public String getLoginedUserId() {
        return loginedUserId;
    }

    public void setLoginedUserId(String loginedUserId) {
        this.loginedUserId = loginedUserId;
    }

    public String getThirdPartUrl() {
        return thirdPartUrl;
    }

    /**
     * Setting this is the only way an instance made by the twelve-argument or no-arg constructor
     * gets a non-null third_part_url when written.
     */
    public void setThirdPartUrl(String thirdPartUrl) {
        this.thirdPartUrl = thirdPartUrl;
    }

}
