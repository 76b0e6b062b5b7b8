/*
 * Holds one student's schedule records for a single day: the student's name, the record date as
 * text, and the ScheduleRecordDetail entries for that day.
 */
package net.quatenex.szxy.android.entity.kaoqin;

import java.util.ArrayList;

public class DayScheduleRecord {
    private String stuName;
    /**
     * The date is kept as a String exactly as it is passed in, and nothing here parses or checks
     * it.
     */
    private String recordDateStr;
    /**
     * Typed as ArrayList rather than List, so callers must supply that concrete class; the
     * reference is stored, not copied.
     */
    private ArrayList<ScheduleRecordDetail> scheduleRecordDetailList;
    
    public DayScheduleRecord(String stuName, String recordDateStr,
            ArrayList<ScheduleRecordDetail> scheduleRecordDetailList) {
        super();
        this.stuName = stuName;
        this.recordDateStr = recordDateStr;
        this.scheduleRecordDetailList = scheduleRecordDetailList;
    }
    public String getStuName() {
        return stuName;
    }
    public void setStuName(String stuName) {
        this.stuName = stuName;
    }
    public String getRecordDateStr() {
        return recordDateStr;
    }
    public void setRecordDateStr(String recordDateStr) {
        this.recordDateStr = recordDateStr;
    }
    public ArrayList<ScheduleRecordDetail> getScheduleRecordDetailList() {
        return scheduleRecordDetailList;
    }
    public void setScheduleRecordDetailList(ArrayList<ScheduleRecordDetail> scheduleRecordDetailList) {
        this.scheduleRecordDetailList = scheduleRecordDetailList;
    }

}
