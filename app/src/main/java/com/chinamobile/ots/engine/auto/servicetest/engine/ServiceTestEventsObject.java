/*
 * Holds one service's event list as a JSON string, empty until set. Nothing here parses or checks
 * it.
 */
package com.chinamobile.ots.engine.auto.servicetest.engine;

/**
 * 一个业务测试服务的事件列表，json形式: {"event":[{name:value},...]}
 */
public class ServiceTestEventsObject {
	private String json_event = "";

	public String getJson_event() {
		return json_event;
	}

	public void setJson_event(String json_event) {
		this.json_event = json_event;
	}
}
