/*
 * Groups a date string and a schedule name with the ScheduleRecordDetail entries for that date.
 * getRecords returns the stored list itself, so a caller that adds or removes entries changes this
 * object's contents.
 */
package net.quatenex.szxy.android.entity.kaoqin;

import java.util.ArrayList;

/**
 * @description 作息打卡记录信息
 *
 */
public class ScheduleRecordInfo {
    private String date;
    private String scheduleName;
    private ArrayList<ScheduleRecordDetail> records;
    
    public ScheduleRecordInfo(String date, String scheduleName,
            ArrayList<ScheduleRecordDetail> records) {
        super();
        this.date = date;
        this.scheduleName = scheduleName;
        this.records = records;
    }
    public String getDate() {
        return date;
    }
    public String getScheduleName() {
        return scheduleName;
    }
    public ArrayList<ScheduleRecordDetail> getRecords() {
        return records;
    }
 
}
