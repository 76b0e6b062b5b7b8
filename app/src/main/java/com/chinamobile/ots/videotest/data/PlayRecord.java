/*
 * Mutable holder for one playback's figures: buffering count, start and end times and a list of
 * play delays, read and written only through getters and setters.
 */
package com.chinamobile.ots.videotest.data;

import java.util.List;

public class PlayRecord {

    /**
     * Null until setPlayDelay; the getter hands back the same list object that was set, with no
     * copy.
     */
    private List playDelay = null;

    private int buffedCount = 0;
    private long startPlayTime = 0;
    private long endPlayTime = 0;

    public int getBuffedCount() {
        return buffedCount;
    }

    public long getEndPlayTime() {
        return endPlayTime;
    }

    public List getPlayDelay() {
        return playDelay;
    }

    public long getStartPlayTime() {
        return startPlayTime;
    }

    public void setBuffedCount(int buffedCount) {
        this.buffedCount = buffedCount;
    }

    public void setEndPlayTime(long endPlayTime) {
        this.endPlayTime = endPlayTime;
    }

    public void setPlayDelay(List playDelay) {
        this.playDelay = playDelay;
    }

    public void setStartPlayTime(long startPlayTime) {
        this.startPlayTime = startPlayTime;
    }

}
