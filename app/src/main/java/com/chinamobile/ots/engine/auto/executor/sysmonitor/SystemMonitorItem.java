/*
 * Pairs an application's display name with its package name; both default to empty.
 */
package com.chinamobile.ots.engine.auto.executor.sysmonitor;

/**
 * 需要监控消耗的应用
 */
public class SystemMonitorItem {
	private String monitorConsumeName = "";
	private String monitorConsumePackageName = "";

	public SystemMonitorItem() {
	}

	/**
	 * Stores both values as given; null is not rejected.
	 */
	public SystemMonitorItem(String monitorConsumeName, String monitorConsumePackageName) {
		this.monitorConsumeName = monitorConsumeName;
		this.monitorConsumePackageName = monitorConsumePackageName;
	}

	public String getMonitorConsumeName() {
		return monitorConsumeName;
	}

	public void setMonitorConsumeName(String monitorConsumeName) {
		this.monitorConsumeName = monitorConsumeName;
	}

	public String getMonitorConsumePackageName() {
		return monitorConsumePackageName;
	}

	public void setMonitorConsumePackageName(String monitorConsumePackageName) {
		this.monitorConsumePackageName = monitorConsumePackageName;
	}
}
