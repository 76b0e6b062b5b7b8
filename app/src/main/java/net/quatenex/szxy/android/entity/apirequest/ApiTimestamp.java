/*
 * Records the last request time for a named API and turns it into a ContentValues row with the
 * columns id, api_name, request_time, creation_time and modify_time. requestTime is stored as the
 * String it was given, while the two Date fields are formatted through
 * DateUtils.date2StringBySecond.
 */
package net.quatenex.szxy.android.entity.apirequest;

import android.content.ContentValues;

import com.selmelia.andframe.bigapple.utils.DateUtils;

import java.util.Date;

/**
 * 请求接口的时间戳时时间.
 * 
 */
public class ApiTimestamp {

    private String id;

    private String apiName;

    private String requestTime;

    private Date creationTime;

    private Date modifyTime;

    public ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("api_name", apiName);
        contentValues.put("request_time", requestTime);
        // A null creationTime is replaced by the current time at the moment of conversion, so two
        // calls on the same object can give different values for this column.
        contentValues.put("creation_time", DateUtils.date2StringBySecond(creationTime == null ? new Date() : creationTime));
        // Same fallback for modifyTime. The substitute is not stored back, so getModifyTime still
        // returns null after this call.
        contentValues.put("modify_time", DateUtils.date2StringBySecond(modifyTime == null ? new Date() : modifyTime));
        return contentValues;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(String requestTime) {
        this.requestTime = requestTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public Date getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(Date modifyTime) {
        this.modifyTime = modifyTime;
    }

}
