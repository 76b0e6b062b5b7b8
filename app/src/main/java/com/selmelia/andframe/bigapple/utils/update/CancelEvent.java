/*
 * Immutable holder for the integer reason an update ended, passed to UpdateCancelListener.
 */
package com.selmelia.andframe.bigapple.utils.update;

/**
 * 更新取消事件：1 不下载（提示框点了取消），2 没有SD卡，3 下载失败，4 下载中被用户取消
 */
public class CancelEvent {

    private final int event;

    public CancelEvent(int event) {
        this.event = event;
    }

    public int getEvent() {
        return event;
    }
}
