/*
 * One event-log row, holding the event map, the monitor map captured with it, and a time string.
 * The maps are kept by reference, so later changes by the caller show through.
 */
package com.chinamobile.ots.domain;

import java.util.Map;

/**
 * 埋点日志中的一行：事件、事件发生时的监控信息和时间
 */
public class JsonBean {

	private Map<String, String> appEvent;
	private Map<String, String> eventLogger;
	private String time;

	public Map<String, String> getAppEvent() {
		return appEvent;
	}

	public void setAppEvent(Map<String, String> appEvent) {
		this.appEvent = appEvent;
	}

	public Map<String, String> getEventLogger() {
		return eventLogger;
	}

	public void setEventLogger(Map<String, String> eventLogger) {
		this.eventLogger = eventLogger;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
