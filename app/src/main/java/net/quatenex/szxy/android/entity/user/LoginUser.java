/*
 * Holds the credentials and settings of a user who logs in, as a serializable bean.
 * toContentValues writes six of its fields as a login_user row, under the column names that
 * getColumnNames lists in the same order. The other fields, such as the verify code, website
 * config, head icon, display name and last login time, live only in memory.
 */
package net.quatenex.szxy.android.entity.user;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;

import java.io.Serializable;
import java.util.Date;

import net.quatenex.szxy.android.entity.WebsiteConfig;

/**
 * 登录用户
 */
public class LoginUser implements Serializable {

    /**
     * A fixed serial id keeps serialized LoginUser objects readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -4481445906895391614L;

    private String regionId;

    private String username;

    private String password;

    private String headIcon;

    private String schoolId;

    private boolean autoLogin;

    private Date creationTime;

    private Date modifyTime;

    /**
     * Has a setter but no getter here, and is not among the persisted columns.
     */
    private long lastLoginTime; // 最近一次登录时间

    // 验证码
    private String verifyCode;

    private String name;

    private WebsiteConfig websiteConfig;

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    /**
     * Each of the following constants names one column written by toContentValues.
     */
    public static final String TABLE_NAME = "login_user";

    // regionId
    public static final String REGION_ID = "region_id";

    // username
    public static final String USERNAME = "username";

    // password
    public static final String PASSWORD = "password";

    // auto_login
    public static final String AUTO_LOGIN = "auto_login";

    // creation_time
    public static final String CREATION_TIME = "creation_time";

    // modify_time
    public static final String MODIFY_TIME = "modify_time";

    /**
     * autoLogin goes in as a Boolean value. Each null timestamp becomes the current time at the
     * moment of the call and is not saved back to the field, so two calls on the same object can
     * produce different times.
     */
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put(REGION_ID, regionId);
        contentValues.put(USERNAME, username);
        contentValues.put(PASSWORD, password);
        contentValues.put(AUTO_LOGIN, autoLogin);
        contentValues.put(CREATION_TIME, DateUtils.date2StringBySecond(creationTime == null ? new Date() : creationTime));
        contentValues.put(MODIFY_TIME, DateUtils.date2StringBySecond(modifyTime == null ? new Date() : modifyTime));
        return contentValues;
    }

    /**
     * Same six columns in the same order as toContentValues; keep the two in step when adding a
     * column.
     */
    public static String[] getColumnNames() {
        return new String[] {REGION_ID, USERNAME, PASSWORD, AUTO_LOGIN, CREATION_TIME, MODIFY_TIME};
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public WebsiteConfig getWebsiteConfig() {
        return websiteConfig;
    }

    public void setWebsiteConfig(WebsiteConfig websiteConfig) {
        this.websiteConfig = websiteConfig;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
