/*
 * Pairs one Schedule with its list of ClassScheduleDetail entries. Both references are stored as
 * passed, so the list is shared with the caller and a change on either side is seen by the other.
 */
package net.quatenex.szxy.android.entity.kaoqin;

import java.util.List;

/**
 * @description 班级作息信息（主作息信息与明细）
 *
 */
public class ClassScheduleInfo {
    
    private Schedule schedule;
    private List<ClassScheduleDetail> details;
    
    public ClassScheduleInfo(Schedule schedule,
            List<ClassScheduleDetail> details) {
        super();
        this.schedule = schedule;
        this.details = details;
    }
    
    public Schedule getSchedule() {
        return schedule;
    }
    public List<ClassScheduleDetail> getDetails() {
        return details;
    }

}
