/*
 * Header record for an event log, holding a time string plus app and device maps. The maps are
 * stored by reference with no copying or checks.
 */
package com.chinamobile.ots.domain;

import java.util.Map;

/**
 * 埋点日志文件的头部
 */
public class EventLoggerStart {

	private String Time;
	private Map<String, String> appInfo;
	private Map<String, String> deviceInfo;

	public String getTime() {
		return Time;
	}

	public void setTime(String time) {
		Time = time;
	}

	public Map<String, String> getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(Map<String, String> appInfo) {
		this.appInfo = appInfo;
	}

	public Map<String, String> getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(Map<String, String> deviceInfo) {
		this.deviceInfo = deviceInfo;
	}
}
