/*
 * Bean for the device description sent with remote task status. Every field starts null, and
 * setters store values as given without checks.
 */
package com.chinamobile.ots.engine.auto.remotetask;

import java.util.Date;

/**
 * 远程任务状态上报中的设备信息
 */
public class DeviceInfo {
	private String authKey;
	private String model;
	private String info;
	private String type;
	private String mfr;
	private String belong;
	private String os;
	private String osVer;
	private String imei;
	private String mac;
	/**
	 * The version strings (os, hardware, firmware, baseband) are free text with no format enforced
	 * here.
	 */
	private String hwVer;
	private String fwVer;
	private String bbVer;
	private String distinguish;
	private String cpu;
	private String memory;
	private String img;
	private String moreinfo;
	/**
	 * A mutable Date held by reference: the getter returns the same object, so changes made
	 * through it alter this record.
	 */
	private Date lastUpdateTime;

	public String getAuthKey() {
		return authKey;
	}

	public void setAuthKey(String authKey) {
		this.authKey = authKey;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMfr() {
		return mfr;
	}

	public void setMfr(String mfr) {
		this.mfr = mfr;
	}

	public String getBelong() {
		return belong;
	}

	public void setBelong(String belong) {
		this.belong = belong;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOsVer() {
		return osVer;
	}

	public void setOsVer(String osVer) {
		this.osVer = osVer;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getHwVer() {
		return hwVer;
	}

	public void setHwVer(String hwVer) {
		this.hwVer = hwVer;
	}

	public String getFwVer() {
		return fwVer;
	}

	public void setFwVer(String fwVer) {
		this.fwVer = fwVer;
	}

	public String getBbVer() {
		return bbVer;
	}

	public void setBbVer(String bbVer) {
		this.bbVer = bbVer;
	}

	public String getDistinguish() {
		return distinguish;
	}

	public void setDistinguish(String distinguish) {
		this.distinguish = distinguish;
	}

	public String getCpu() {
		return cpu;
	}

	public void setCpu(String cpu) {
		this.cpu = cpu;
	}

	public String getMemory() {
		return memory;
	}

	public void setMemory(String memory) {
		this.memory = memory;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getMoreinfo() {
		return moreinfo;
	}

	public void setMoreinfo(String moreinfo) {
		this.moreinfo = moreinfo;
	}

	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}

	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
}
