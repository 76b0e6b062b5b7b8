/*
 * Each update brings two strings: onSignal for the primary reading and onGsmSignal for the GSM
 * reading.
 */
package com.evrerel.monitorlibrary.util;

/**
 * 信号强度回调（如"-95dBm"，无信号时为"无服务"）
 */
public interface SignalInterface {

	public void onSignal(String signal);

	public void onGsmSignal(String signal);
}
