/*
 * Holds one third-party content provider entry as a mutable bean and names the ex_third_part_cp
 * table and its columns. The static constants give the table name and the snake_case column names,
 * and most instance fields have a constant whose text is the snake_case form of the field name, so
 * row-to-object mapping can pair them by that rule. A new instance carries no data until setters
 * run, because the only constructor is the implicit no-argument one. Implementing Serializable
 * lets a whole entry be written with Java serialization, which is the form Bundle and Intent
 * extras accept for such objects.
 */
package net.quatenex.szxy.android.entity.cp;

import java.io.Serializable;
import java.util.Date;

public class ExThirdPartCp implements Serializable {

    /**
     * Table name. Each column constant below matches a field, for example SERVICE_IDS with the
     * value service_ids pairs with serviceIds.
     */
    public static final String TABLE_NAME = "ex_third_part_cp";

    public static final String ID = "id";
    public static final String CODE = "code";
    public static final String NAME = "name";
    public static final String CP_TYPE = "cp_type";
    public static final String DESCRIPTION = "description";
    public static final String LOGO_URL = "logo_url";
    public static final String SECTIONS = "sections";
    public static final String SERVICE_IDS = "service_ids";
    public static final String NEED_TOKEN = "need_token";
    public static final String PAGE_URL = "page_url";
    public static final String DOWNLOAD_ANDROID = "download_android";
    /**
     * The constant and the column keep the spelling packagepname, the same as the field
     * packagepnameAndroid, so a search for the usual spelling will not find them.
     */
    public static final String PACKAGEPNAME_ANDROID = "packagepname_android";
    public static final String SIGN_ANDROID = "sign_android";
    public static final String APK_SIZE = "apk_size";
    public static final String START_ACTIVITY = "start_activity";

    /**
     * MODIFY_TIME maps to a Date field and this class does no conversion, so code that writes it
     * to a column has to format the Date itself.
     */
    public static final String MODIFY_TIME = "modify_time";
    public static final String CLICK_COUNT = "click_count";
    public static final String LOGINED_USER_ID = "logined_user_id";
    public static final String TITLE = "title";

    public static final String DISPLAY_ORDER = "display_order";//排序号
    
    /**
     * The constant name has no underscore, but its value is free_status, which matches the field
     * freeStatus.
     */
    public static final String FREESTATUS = "free_status";

    private String id;
    private String code;
    private String name;
    /**
     * cpType and needToken are ints that read as 0 until set, and the meaning of their codes is
     * not defined in this class.
     */
    private int cpType;
    private String description;
    private String logoUrl;
    private String sections;
    private String serviceIds;
    private int needToken;
    private String pageUrl;
    private String downloadAndroid;
    private String packagepnameAndroid;
    private String signAndroid;
    private String apkSize;
    private String startActivity;
    private Date creationTime;
    private Date modifyTime;
    private int clickCount;
    private String title;
    /**
     * thirdPartType and typeName have accessors but no column constant in this class.
     */
    private int thirdPartType;
    private String typeName;
    private String loginedUserId;

    private int state;

    private int isPublish;
    private int displayOrder;
    private int freeStatus;


    /**
     * Returns 0 when the value was never set, which looks the same as an explicit 0.
     */
    public int getFreeStatus() {
		return freeStatus;
	}

	public void setFreeStatus(int freeStatus) {
		this.freeStatus = freeStatus;
	}

	public int getThirdPartType() {
        return thirdPartType;
    }

    public void setThirdPartType(int thirdPartType) {
        this.thirdPartType = thirdPartType;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getSections() {
        return sections;
    }

    public void setSections(String sections) {
        this.sections = sections;
    }

    public String getServiceIds() {
        return serviceIds;
    }

    public void setServiceIds(String serviceIds) {
        this.serviceIds = serviceIds;
    }

    public void setNeedToken(int needToken) {
        this.needToken = needToken;
    }

    public String getPageUrl() {
        return pageUrl;
    }

    public void setPageUrl(String pageUrl) {
        this.pageUrl = pageUrl;
    }

    public String getDownloadAndroid() {
        return downloadAndroid;
    }

    public void setDownloadAndroid(String downloadAndroid) {
        this.downloadAndroid = downloadAndroid;
    }

    public String getPackagepnameAndroid() {
        return packagepnameAndroid;
    }

    public void setPackagepnameAndroid(String packagepnameAndroid) {
        this.packagepnameAndroid = packagepnameAndroid;
    }

    public void setSignAndroid(String signAndroid) {
        this.signAndroid = signAndroid;
    }

    public void setApkSize(String apkSize) {
        this.apkSize = apkSize;
    }

    public String getStartActivity() {
        return startActivity;
    }

    public void setStartActivity(String startActivity) {
        this.startActivity = startActivity;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCpType() {
        return cpType;
    }

    public void setCpType(int cpType) {
        this.cpType = cpType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }
}
