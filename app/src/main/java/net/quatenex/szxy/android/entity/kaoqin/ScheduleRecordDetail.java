/*
 * Serializable pair of a record time and a schedule type, both strings, set in the constructor and
 * returned unchanged by the getters.
 */
package net.quatenex.szxy.android.entity.kaoqin;

import java.io.Serializable;

/**
 * @description 作息打卡记录明细
 *
 */
public class ScheduleRecordDetail implements Serializable {
    private static final long serialVersionUID = -1205447157640050338L;

    /**
     * The time stays as preformatted text, and no Date parsing happens here.
     */
    private String recordTimeStr;
    private String scheduleType;
    
    public ScheduleRecordDetail(String recordTimeStr, String scheduleType) {
        super();
        this.recordTimeStr = recordTimeStr;
        this.scheduleType = scheduleType;
    }
    
    public String getRecordTimeStr() {
        return recordTimeStr;
    }
    
    public String getScheduleType() {
        return scheduleType;
    }
}
