/*
 * Plain holder for seven device readings kept as strings, with getters and setters and no checks.
 */
package com.chinamobile.ots.device;

/**
 * 设备信息
 */
public class DeviceBean {
	/**
	 * Every field starts as N/A, so a value that was never set reads as that text instead of null.
	 * A setter given null replaces the placeholder with null.
	 */
	private String imei = "N/A";
	private String model = "N/A";
	private String mac = "N/A";
	private String freeRAM = "N/A";
	private String occupyRAM = "N/A";
	private String battery = "N/A";
	private String cpuPercent = "N/A";

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getFreeRAM() {
		return freeRAM;
	}

	public void setFreeRAM(String freeRAM) {
		this.freeRAM = freeRAM;
	}

	public String getOccupyRAM() {
		return occupyRAM;
	}

	public void setOccupyRAM(String occupyRAM) {
		this.occupyRAM = occupyRAM;
	}

	public String getBattery() {
		return battery;
	}

	public void setBattery(String battery) {
		this.battery = battery;
	}

	public String getCpuPercent() {
		return cpuPercent;
	}

	public void setCpuPercent(String cpuPercent) {
		this.cpuPercent = cpuPercent;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}
}
