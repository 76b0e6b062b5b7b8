/*
 * One method receives both counts, so progress is current/total when total is not -1.
 */
package com.selmelia.andframe.bigapple.http2.response.handler;

/**
 * 读取响应时的进度回调：total 为总长度（未知时为-1），current 为已读取长度，isCompleted 表示读取完成
 */
public interface HandlerCallBack {

    void callBack(long total, long current, boolean isCompleted);

}
