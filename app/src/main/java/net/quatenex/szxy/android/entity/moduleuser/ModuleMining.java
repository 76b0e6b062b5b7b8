/*
 * Records a module audience entry: module, user, username, phone, school, region, owner type,
 * platform type, name and creation time. getColumns lists the eleven column names in the same
 * order toContentValues writes them, so a query projection and an inserted row line up.
 */
package net.quatenex.szxy.android.entity.moduleuser;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;

import java.util.Date;

/**
 * 应用人群
 */
public class ModuleMining {

    private String id;
    private String moduleId;
    private String userId;
    private String username;
    private String schoolId;
    private String phone;
    /**
     * Has only a setter here, but toContentValues still writes it to region_id.
     */
    private String regionId;
    /**
     * Stays 0 until setOwnerType is called.
     */
    private int ownerType;
    /**
     * Stays 0 until setPlatformType is called.
     */
    private int platformType;
    private String name;
    private Date creationTime;
    
    /**
     * Returns a fresh array each call, so a caller may change it freely. Adding a field means
     * updating both this list and toContentValues, because each keeps its own string literals.
     */
    public static String[] getColumns(){
        return new String[]{"id", "module_id", "user_id", "username", "school_id", "phone", "region_id", "owner_type", "platform_type",
                "name", "creation_time"};
    }
    
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModuleId() {
        return moduleId;
    }

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public int getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(int ownerType) {
        this.ownerType = ownerType;
    }

    public int getPlatformType() {
        return platformType;
    }

    public void setPlatformType(int platformType) {
        this.platformType = platformType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    /**
     * Keys are literals that repeat the names in getColumns rather than shared constants, so
     * renaming a column means editing both places.
     */
    public ContentValues toContentValues(){
        final ContentValues values = new ContentValues() ;
        values.put("id", id);
        values.put("module_id", moduleId);
        values.put("user_id", userId);
        values.put("username", username);
        values.put("school_id", schoolId);
        values.put("phone", phone);
        values.put("region_id", regionId);
        values.put("owner_type", ownerType);
        values.put("platform_type", platformType);
        values.put("name", name);
        // A null creationTime is replaced by the current time at the moment of conversion. It is
        // not stored back, so getCreationTime still returns null afterwards.
        values.put("creation_time", DateUtils.date2StringBySecond(creationTime == null ? new Date() : creationTime));
        
        return values ;
    }
    
    
}
