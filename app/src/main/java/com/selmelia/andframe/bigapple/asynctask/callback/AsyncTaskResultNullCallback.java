/*
 * Callback for a task that produced no Result, including one whose request threw.
 */
package com.selmelia.andframe.bigapple.asynctask.callback;

/**
 * 异步任务返回结果为null时的回调
 */
public interface AsyncTaskResultNullCallback {

    void resultNullCallback();

}
