/*
 * Pairs one Schedule with the ClassScheduleDetail entries that belong to it, as a plain holder for
 * class-schedule attendance data that the constructor fills and the accessors expose.
 */
package net.quatenex.szxy.android.entity.kaoqin;

import java.util.List;

/**
 * @class ClassScheduleStatistic
 * @description 课表考勤
 */
public class ClassScheduleStatistic {
    
    private Schedule schedule;
    /**
     * The list is stored and returned as the same reference passed in, so changes made through the
     * getter also show up in this object.
     */
    private List<ClassScheduleDetail> classScheduleDetailList;
    
    public ClassScheduleStatistic(Schedule schedule, List<ClassScheduleDetail> classScheduleDetailList) {
        this.schedule = schedule;
        this.classScheduleDetailList = classScheduleDetailList;
    }
    
    public Schedule getSchedule() {
        return schedule;
    }
    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }
    public List<ClassScheduleDetail> getClassScheduleDetailList() {
        return classScheduleDetailList;
    }
    public void setClassScheduleDetailList(List<ClassScheduleDetail> classScheduleDetailList) {
        this.classScheduleDetailList = classScheduleDetailList;
    }
    
}
