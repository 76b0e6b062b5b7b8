package com.selmelia.andframe.bigapple.http.client;

/**
 * 请求结果回调
 */
public abstract class RequestCallBack<T> {

    /**
     * 请求成功
     */
    public abstract void onSuccess(T t);

    /**
     * 请求失败：errorNo 为 HTTP 状态码（没有响应时为0），strMsg 为错误信息
     */
    public abstract void onFailure(Throwable t, int errorNo, String strMsg);

}
