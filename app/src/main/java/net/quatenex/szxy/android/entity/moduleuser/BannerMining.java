/*
 * Records a banner audience entry: a user id, a platform type and a module name, plus a creation
 * time. toContentValues turns these into a row keyed id, user_id, platform_type, module_name and
 * creation_time.
 */
package net.quatenex.szxy.android.entity.moduleuser;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;

import java.util.Date;

/**
 * 广告人群
 */
public class BannerMining {

    private String id;
    private String userId;
    /**
     * Stays 0 until setPlatformType is called, and is written to the row as an integer.
     */
    private int platformType;
    private String moduleName;
    private Date creationTime;
    
    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("user_id", userId);
        contentValues.put("platform_type", platformType);
        contentValues.put("module_name", moduleName);
        // A null creationTime is replaced by the current time, formatted through
        // DateUtils.date2StringBySecond. The substitute is not stored back, so getCreationTime
        // still returns null afterwards.
        contentValues.put("creation_time", DateUtils.date2StringBySecond(creationTime == null ? new Date() : creationTime));
        return contentValues;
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

    public int getPlatformType() {
        return platformType;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public Date getCreationTime() {
        return creationTime;
    }
    
    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }
    
    
    
}
