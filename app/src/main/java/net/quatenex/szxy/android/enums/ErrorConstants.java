/*
 * Holds fixed Chinese error texts for a request exception, bad server data, a failed connection
 * and a timeout as string constants.
 */
package net.quatenex.szxy.android.enums;

public abstract class ErrorConstants {
    public static final String REQUEST_EXCEPTION = "请求异常";
    public static final String REQUEST_DATA_ERROR = "服务器返回数据错误";
    public static final String REQUEST_ERROR = "连接服务器失败";
    public static final String REQUEST_TIMEOUT = "请求超时";
}
