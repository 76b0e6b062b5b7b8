/*
 * An immutable pair of a message type and its text; LiveMessageQueue deduplicates and delivers
 * messages in this form.
 */
package com.obbelix.live.ui.model;

/**
 * 直播提示消息（类型 1002 网络不稳定，1003 音量过低；content 为 null 表示清除提示）
 */
public class LiveMessage {

    private final int type;
    private final String content;

    public LiveMessage(int type, String content) {
        this.type = type;
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }
}
