/*
 * Settings for one packet capture run. The three report paths are public fields set directly; the
 * manual capture parameters sit behind accessors. All strings default to empty.
 */
package com.chinamobile.ots.engine.auto.executor.pcap;

/**
 * 抓包配置
 */
public class PcapConfiguration {
	public String reportDetailFilePath = "";
	public String reportAbstractFilePath = "";
	public String reportZipDirPath = "";

	/* 手动抓包参数 */
	private boolean isManual = false;
	private String stopType = "";
	private String taskTime = "";
	private String packageSize = "";
	private String timeOut = "";

	public boolean isManual() {
		return isManual;
	}

	public void setManual(boolean isManual) {
		this.isManual = isManual;
	}

	public String getStopType() {
		return stopType;
	}

	public void setStopType(String stopType) {
		this.stopType = stopType;
	}

	public String getTaskTime() {
		return taskTime;
	}

	public void setTaskTime(String taskTime) {
		this.taskTime = taskTime;
	}

	public String getPackageSize() {
		return packageSize;
	}

	public void setPackageSize(String packageSize) {
		this.packageSize = packageSize;
	}

	public String getTimeOut() {
		return timeOut;
	}

	public void setTimeOut(String timeOut) {
		this.timeOut = timeOut;
	}
}
