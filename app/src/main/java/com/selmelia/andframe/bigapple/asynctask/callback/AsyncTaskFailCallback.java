package com.selmelia.andframe.bigapple.asynctask.callback;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;

/**
 * 异步任务失败回调
 */
public interface AsyncTaskFailCallback<T> {

    /**
     * 失败回调
     */
    void failCallback(Result<T> result);

}
