/*
 * Holds two independent ints with plain accessors, and an unset entry reads as 0.
 */
package net.quatenex.szxy.android.entity;

/**
 * 扩展返回值：两个整数（如点赞次数与用户类型）
 */
public class ExtendEntry {

    private int entry1;

    private int entry2;

    public int getEntry1() {
        return entry1;
    }

    public void setEntry1(int entry1) {
        this.entry1 = entry1;
    }

    public int getEntry2() {
        return entry2;
    }

    public void setEntry2(int entry2) {
        this.entry2 = entry2;
    }
}
