/*
 * Bean for one device status sample sent with remote task status. String fields start null; the
 * Boolean and Double fields are wrappers, so they can also be null. Setters store values as given,
 * with no validation or unit conversion.
 */
package com.chinamobile.ots.engine.auto.remotetask;

import java.util.Date;

/**
 * 远程任务状态上报中的设备状态
 */
public class DeviceStatusLog {
	/**
	 * Every string here starts null and is stored as given; nothing converts or checks
	 * numeric-looking values such as sinr or rsrp.
	 */
	private String deviceState;
	private String operator;
	private String testState;
	private String testInfo;
	private String testType;
	private String taskID;
	private String caseID;
	private String apn;
	private String ipv4;
	private String ipv6;
	private String imsi;
	private String mtmsi;
	private String currentPort;
	private String pci;
	private String tm;
	private String tac;
	private String sinr;
	private String rsrp;
	private String cellId;
	private String nCellId;
	private String cpu;
	private String memory;
	private String io;
	private String battery;
	/**
	 * A wrapper rather than a primitive, so null stays distinct from false; auto-unboxing a null
	 * value throws NullPointerException.
	 */
	private Boolean isCharging;
	private String runApps;
	/**
	 * The four position and motion values are Double wrappers, so each can be null; unboxing a
	 * null one into a double throws NullPointerException.
	 */
	private Double longitude;
	private Double latitude;
	private Double height;
	private Double velocity;
	/**
	 * A mutable Date held by reference; the getter returns the same object, so outside changes to
	 * it alter this record.
	 */
	private Date updateTime;

	public String getDeviceState() {
		return deviceState;
	}

	public void setDeviceState(String deviceState) {
		this.deviceState = deviceState;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getTestState() {
		return testState;
	}

	public void setTestState(String testState) {
		this.testState = testState;
	}

	public String getTestInfo() {
		return testInfo;
	}

	public void setTestInfo(String testInfo) {
		this.testInfo = testInfo;
	}

	public String getTestType() {
		return testType;
	}

	public void setTestType(String testType) {
		this.testType = testType;
	}

	public String getTaskID() {
		return taskID;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

	public String getCaseID() {
		return caseID;
	}

	public void setCaseID(String caseID) {
		this.caseID = caseID;
	}

	public String getApn() {
		return apn;
	}

	public void setApn(String apn) {
		this.apn = apn;
	}

	public String getIpv4() {
		return ipv4;
	}

	public void setIpv4(String ipv4) {
		this.ipv4 = ipv4;
	}

	public String getIpv6() {
		return ipv6;
	}

	public void setIpv6(String ipv6) {
		this.ipv6 = ipv6;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getMtmsi() {
		return mtmsi;
	}

	public void setMtmsi(String mtmsi) {
		this.mtmsi = mtmsi;
	}

	public String getCurrentPort() {
		return currentPort;
	}

	public void setCurrentPort(String currentPort) {
		this.currentPort = currentPort;
	}

	public String getPci() {
		return pci;
	}

	public void setPci(String pci) {
		this.pci = pci;
	}

	public String getTm() {
		return tm;
	}

	public void setTm(String tm) {
		this.tm = tm;
	}

	public String getTac() {
		return tac;
	}

	public void setTac(String tac) {
		this.tac = tac;
	}

	public String getSinr() {
		return sinr;
	}

	public void setSinr(String sinr) {
		this.sinr = sinr;
	}

	public String getRsrp() {
		return rsrp;
	}

	public void setRsrp(String rsrp) {
		this.rsrp = rsrp;
	}

	public String getCellId() {
		return cellId;
	}

	public void setCellId(String cellId) {
		this.cellId = cellId;
	}

	/**
	 * The accessor names keep the lowercase n of the field as it stands.
	 */
	public String getnCellId() {
		return nCellId;
	}

	public void setnCellId(String nCellId) {
		this.nCellId = nCellId;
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

	public String getIo() {
		return io;
	}

	public void setIo(String io) {
		this.io = io;
	}

	public String getBattery() {
		return battery;
	}

	public void setBattery(String battery) {
		this.battery = battery;
	}

	/**
	 * May return null, not just true or false, when it was never set.
	 */
	public Boolean getIsCharging() {
		return isCharging;
	}

	/**
	 * Accepts null, which clears any earlier value.
	 */
	public void setIsCharging(Boolean isCharging) {
		this.isCharging = isCharging;
	}

	public String getRunApps() {
		return runApps;
	}

	public void setRunApps(String runApps) {
		this.runApps = runApps;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getHeight() {
		return height;
	}

	public void setHeight(Double height) {
		this.height = height;
	}

	public Double getVelocity() {
		return velocity;
	}

	public void setVelocity(Double velocity) {
		this.velocity = velocity;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	/**
	 * Stores the reference without copying it, so later changes to the passed Date show up here.
	 */
	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}
}
