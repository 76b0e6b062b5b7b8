/*
 * Holds one su_column row as a serializable bean and flattens it into ContentValues for a database
 * write. The string constants are the column names, and toContentValues uses them as keys. Several
 * fields, such as operatorId, targetId, videoUrl, supportEmail, openType and category, are held
 * only in memory because toContentValues has no entry for them. A few getters (getName, getUrl,
 * getImageUrl, getSortOrder, getClickCount) are aliases that return other fields, so changing one
 * of those fields changes two getters at once.
 */
package net.quatenex.szxy.android.entity.column;

import android.content.ContentValues;

import com.selmelia.base.wpcf.util.DateUtils;

import java.io.Serializable;
import java.util.Date;

/**
 * Row model for the su_column table. ColumnRef and ColumnModuleInfo also write under ID,
 * MODULE_TYPE, HASH_CODE and LOGINED_USER_ID, so renaming one of those constants changes their
 * rows too.
 */
public class Column implements Serializable {

	/**
	 * Changing this value makes Columns serialized under the old value fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -7566387742898689000L;

	/**
	 * Table name that goes with the column-name constants below.
	 */
	public static final String TABLE_NAME = "su_column";

	public static final String ID = "id";
	public static final String TITLE = "title";
	public static final String COLUMN_TYPE = "column_type";
	public static final String SOURCE = "source";
	public static final String CONTENT = "content";
	public static final String PICTURE_URL = "picture_url";
	public static final String CLICKED_COUNT = "clicked_count";
	public static final String PUBLISH_TIME = "publish_time";
	public static final String SOURCE_AUTHOR = "source_author";
	public static final String REMARK = "remark";
	public static final String REGION_ID = "region_id";
	public static final String ORDER_NUM = "order_num";
	/**
	 * Holds loginedUserId, which only setLoginedUserId assigns. Both constructors leave it null.
	 */
	public static final String LOGINED_USER_ID = "logined_user_id";

	public static final String THIRD_PART_URL = "third_part_url";
	public static final String NICK_NAME = "nick_name";
	public static final String HASH_CODE = "hash_code";
	public static final String DETAIL_INTRO = "detail_intro";

	public static final String APP_PICTURE_URL1 = "app_picture_url1";
	public static final String APP_PICTURE_URL2 = "app_picture_url2";
	public static final String CHANNEL_PLACE = "channel_place";

	public final static String START_TIME = "start_time";
	public final static String END_TIME = "end_time";
	
	/**
	 * Filled from the int field needToken, not from a boolean.
	 */
	public final static String NEED_TOKEN = "need_token";

	public final static String CP_ID = "cp_id";

	public final static String MODULE_TYPE = "module_type";

	/**
	 * Leaves every field at its default except dataStatus, which the instance initializer sets to
	 * -1.
	 */
	public Column() {
	}

	/**
	 * Sets only the listed fields. sourceAuthor, orderNum, needToken and the rest keep their
	 * defaults, and dataStatus is already -1 from the initializer.
	 */
	public Column(String id, int columnType, String columnTypeName, String title, Date modifyTime, Date publishTime,
			int clickedCount, String content, String source, String remark, String pictureUrl, String regionId) {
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
	 * Writes only the fields listed here. creationTime, modifyTime, columnTypeName and the other
	 * unlisted fields are not saved. Null strings go in as null entries.
	 */
	public ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put(ID, id);
		values.put(TITLE, title);
		// columnType and clickedCount are stored as decimal strings, so 3 becomes "3". orderNum,
		// channelPlace and needToken are stored as integers.
		values.put(COLUMN_TYPE, columnType + "");
		values.put(SOURCE, source);
		values.put(CONTENT, content);
		values.put(PICTURE_URL, pictureUrl);
		values.put(CLICKED_COUNT, clickedCount + "");
		// publishTime is converted with DateUtils.date2StringBySecond. startTime and endTime are
		// already strings and are stored unchanged.
		values.put(PUBLISH_TIME, DateUtils.date2StringBySecond(publishTime));
		// sourceAuthor has no constructor argument, so it is null here unless setSourceAuthor ran
		// first.
		values.put(SOURCE_AUTHOR, sourceAuthor);
		values.put(REMARK, remark);
		values.put(REGION_ID, regionId);
		// orderNum is 0 unless setOrderNum was called, and that 0 is written like any other value.
		values.put(ORDER_NUM, orderNum);
		// loginedUserId can only come from setLoginedUserId. Otherwise the row gets a null
		// logined_user_id entry.
		values.put(LOGINED_USER_ID, loginedUserId);

		values.put(THIRD_PART_URL, thirdPartUrl);
		// The field is named nickname, but the key is NICK_NAME, which is nick_name.
		values.put(NICK_NAME, nickname);
		values.put(HASH_CODE, hashCode);
		values.put(DETAIL_INTRO, detailIntro);

		values.put(CHANNEL_PLACE, channelPlace);
		values.put(NEED_TOKEN, needToken);
		values.put(APP_PICTURE_URL1, appPictureUrl1);
		values.put(APP_PICTURE_URL2, appPictureUrl2);

		// moduleType has a setter but no getter in this class. It leaves the object only through
		// this put.
		values.put(CP_ID, cpId);
		values.put(MODULE_TYPE, moduleType);
		values.put(START_TIME, startTime);
		values.put(END_TIME, endTime);
		return values;
	}

	private String id;
	private int columnType;
	private int channelPlace;
	private String columnTypeName;
	private String title;
	private Date creationTime;
	private Date modifyTime;
	/**
	 * getPublishTime returns the Date itself. The text form exists only inside toContentValues.
	 */
	private Date publishTime;
	/**
	 * Returned by both getClickedCount and getClickCount.
	 */
	private int clickedCount;
	private String content;
	private String source;
	private String sourceAuthor;
	private String remark;
	private String regionId;
	/**
	 * Also returned by getImageUrl.
	 */
	private String pictureUrl;
	/**
	 * Also returned by getSortOrder.
	 */
	private int orderNum;
	private String loginedUserId;
	private String operatorId;
	private String targetId;
	private boolean isPublish;

	/**
	 * Also returned by getUrl.
	 */
	private String thirdPartUrl;
	private String nickname;
	/**
	 * This String field has nothing to do with Object.hashCode(). Column overrides neither
	 * hashCode nor equals, so two Columns are equal only when they are the same object.
	 */
	private String hashCode;
	private String detailIntro;
	private String appPictureUrl1;
	private String appPictureUrl2;
	private String videoUrl;
	/**
	 * startTime and endTime are kept as strings, and their setters perform no format check.
	 */
	private String startTime;
	private String endTime;

	/**
	 * An int rather than a boolean. Whatever value is set is written to need_token unchanged.
	 */
	private int needToken;
	private String supportEmail;

	private String cpId;

	private String moduleType;

	private String openType;

	/**
	 * Kept only in memory, because toContentValues has no entry for it.
	 */
	private String category;

	/**
	 * This class has no setter or constructor argument for it.
	 */
	private String userTypeCode;

	private String sectionLabels;

	private String titleTypeId;

	private int dataStatus;

	private int hasReadNum;

	private String sourceAuthorEmail;

	private String realContent;

	{
		// This runs before either constructor body, so every new Column starts with dataStatus -1
		// rather than 0.
		dataStatus = -1;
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

	public int getClickedCount() {
		return clickedCount;
	}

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

	public int getChannelPlace() {
		return channelPlace;
	}

	public void setChannelPlace(int channelPlace) {
		this.channelPlace = channelPlace;
	}

	/**
	 * Only the long constructor assigns modifyTime; there is no setModifyTime.
	 */
	public Date getModifyTime() {
		return modifyTime;
	}

	/**
	 * There is no matching getter, and toContentValues skips creationTime. The value therefore
	 * lives only in this object and its serialized form.
	 */
	public void setCreationTime(Date creationTime) {
		this.creationTime = creationTime;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(int orderNum) {
		this.orderNum = orderNum;
	}

	public String getRegionId() {
		return regionId;
	}

	public void setRegionId(String regionId) {
		this.regionId = regionId;
	}

	public int getNeedToken() {
		return needToken;
	}

	public void setNeedToken(int needToken) {
		this.needToken = needToken;
	}

	/**
	 * This is the only way to set loginedUserId. Call it before toContentValues, or the row's
	 * logined_user_id is null.
	 */
	public void setLoginedUserId(String loginedUserId) {
		this.loginedUserId = loginedUserId;
	}

	public String getThirdPartUrl() {
		return thirdPartUrl;
	}

	public void setThirdPartUrl(String thirdPartUrl) {
		this.thirdPartUrl = thirdPartUrl;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	/**
	 * Returns the stored hash_code string, not Object.hashCode().
	 */
	public String getHashCode() {
		return hashCode;
	}

	public void setHashCode(String hashCode) {
		this.hashCode = hashCode;
	}

	public String getDetailIntro() {
		return detailIntro;
	}

	public void setDetailIntro(String detailIntro) {
		this.detailIntro = detailIntro;
	}

	public String getAppPictureUrl1() {
		return appPictureUrl1;
	}

	public void setAppPictureUrl1(String appPictureUrl1) {
		this.appPictureUrl1 = appPictureUrl1;
	}

	/**
	 * appPictureUrl2 has no getter. Its value is read back only through the app_picture_url2 entry
	 * built by toContentValues.
	 */
	public void setAppPictureUrl2(String appPictureUrl2) {
		this.appPictureUrl2 = appPictureUrl2;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getCpId() {
		return cpId;
	}

	public void setCpId(String cpId) {
		this.cpId = cpId;
	}

	public void setModuleType(String moduleType) {
		this.moduleType = moduleType;
	}

	public void setOpenType(String openType) {
		this.openType = openType;
	}

	/**
	 * Alias for title. getTitle returns the same field, so setTitle changes both.
	 */
	public String getName() {
		return title;
	}

	/**
	 * Alias for thirdPartUrl.
	 */
	public String getUrl() {
		return thirdPartUrl;
	}

	/**
	 * Alias for pictureUrl, not for either of the app picture URLs.
	 */
	public String getImageUrl() {
		return pictureUrl;
	}

	/**
	 * Alias for orderNum.
	 */
	public int getSortOrder() {
		return orderNum;
	}

	/**
	 * Alias for clickedCount. It returns the in-memory int, not the string form written to the
	 * row.
	 */
	public int getClickCount() {
		return clickedCount;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getUserTypeCode() {
		return userTypeCode;
	}

	/**
	 * As with userTypeCode, no setter in this class assigns it.
	 */
	public String getSectionLabels() {
		return sectionLabels;
	}
}
