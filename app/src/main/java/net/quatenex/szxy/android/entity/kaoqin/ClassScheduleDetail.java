/*
 * A read-only pair of a description and a count, both set once by the constructor.
 */
package net.quatenex.szxy.android.entity.kaoqin;

import java.io.Serializable;

/**
 * @description 作息考勤统计明细（描述与人数）
 *
 */
public class ClassScheduleDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    private String description;
    /**
     * count is a String, so any arithmetic on it needs the caller to parse it first.
     */
    private String count;

    public ClassScheduleDetail(String description, String count) {
        super();
        this.description = description;
        this.count = count;
    }

    public String getDescription() {
        return description;
    }

    public String getCount() {
        return count;
    }
}
