/*
 * Plain holder of device report values as public strings. Each value starts at "N/A", so any item
 * that is never filled still prints a readable placeholder rather than null or an empty cell.
 */
package com.chinamobile.ots.engine.auto.executor.deviceinfo;

/**
 * 设备信息报告的各项内容，由DeviceDetailReport.fillHeader填充
 */
public class MonitorInfo {
	public String apnt = "N/A";
	public String baseVersion = "N/A";
	public String callStatus = "N/A";
	/**
	 * The 1 and 2 variants (cell, rssi, net sinr, net standard) are separate strings; nothing here
	 * ties each pair together or checks them.
	 */
	public String cell1 = "N/A";
	public String cell2 = "N/A";
	public String coreVersion = "N/A";
	public String cpu = "N/A";
	public String currentVersion = "N/A";
	public String dateStatus = "N/A";
	public String firmware = "N/A";
	public String gps = "N/A";
	public String imei = "N/A";
	public String imsi = "N/A";
	public String insideVersion = "N/A";
	public String localIp = "N/A";
	public String macAddr = "N/A";
	public String manufacturer = "N/A";
	public String mnc = "N/A";
	public String mobileVersion = "N/A";
	public String model = "N/A";
	public String net1sinr = "N/A";
	public String net1standard = "N/A";
	public String net2sinr = "N/A";
	public String net2standard = "N/A";
	public String netWorkType = "N/A";
	public String network = "N/A";
	public String network_name = "N/A";
	public String nwStatus = "N/A";
	public String operation = "N/A";
	public String phoneNum = "N/A";
	public String provinceCode = "N/A";
	public String publicIp = "N/A";
	public String resolution = "N/A";
	public String romingStatus = "N/A";
	public String rssi1 = "N/A";
	public String rssi2 = "N/A";
	public String server = "N/A";
	public String serviceStatus = "N/A";
	public String simSerialnum = "N/A";
	public String simStatus = "N/A";
	public String storage = "N/A";
	public String streetInfo = "N/A";
	public String systemtype = "N/A";
	public String time = "N/A";
	/**
	 * All fields are public and mutable, so any code may overwrite them; no validation or
	 * formatting happens in this class.
	 */
	public String wifiRssi = "N/A";
}
