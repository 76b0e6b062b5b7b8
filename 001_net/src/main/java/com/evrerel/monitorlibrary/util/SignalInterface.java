package com.evrerel.monitorlibrary.util;

/**
 * 信号强度回调（如"-95dBm"，无信号时为"无服务"）
 */
public interface SignalInterface {

	public void getSignal(String signal);

	public void getGsmSignal(String signal);
}
