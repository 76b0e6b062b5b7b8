package com.selmelia.andframe.bigapple.asynctask.callback;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;

/**
 * 异步任务成功回调
 */
public interface AsyncTaskSuccessCallback<T> {

    /**
     * 成功回调
     */
    void successCallback(Result<T> result);

}
