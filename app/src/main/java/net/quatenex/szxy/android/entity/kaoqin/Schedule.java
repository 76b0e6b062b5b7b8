/*
 * Holds one schedule entry. The id and name come from the two-argument constructor, while
 * recordTime and ioFlag can be changed later through setters.
 */
package net.quatenex.szxy.android.entity.kaoqin;

import java.io.Serializable;

/**
 * @description 作息（考勤时段）
 *
 */
public class Schedule implements Serializable {
    private static final long serialVersionUID = 1L;

    private String scheduleId;
    private String name;
    /**
     * timePeriod has no setter or constructor argument here, so getTimePeriod returns null on any
     * instance built by these constructors.
     */
    private String timePeriod;
    private String recordTime;
    /**
     * Stays 0 until setIoFlag runs.
     */
    private int ioFlag;

    /**
     * Leaves every field null or 0.
     */
    public Schedule() {
        super();
    }

    public Schedule(String scheduleId, String name) {
        super();
        this.scheduleId = scheduleId;
        this.name = name;
    }

    public String getScheduleId() {
        return scheduleId;
    }

    public String getName() {
        return name;
    }

    public String getTimePeriod() {
        return timePeriod;
    }

    public String getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(String recordTime) {
        this.recordTime = recordTime;
    }

    public int getIoFlag() {
        return ioFlag;
    }

    public void setIoFlag(int ioFlag) {
        this.ioFlag = ioFlag;
    }
}
