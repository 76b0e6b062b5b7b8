/*
 * Holds the header fields of a capability summary report as public strings. Each starts as "--",
 * the same placeholder na_Unknown2Line produces, so a field that is never set still prints as
 * "--".
 */
package com.chinamobile.ots.engine.report.model;

/**
 * 能力汇总报告的报告头
 */
public class SummaryHeader {
	/**
	 * The fields are public and mutable with no accessors, so any holder may overwrite them, null
	 * included.
	 */
	public String apn = "--";
	public String cell1 = "--";
	public String cell2 = "--";
	public String description = "--";
	public String district = "--";
	public String gps = "--";
	public String gpsSpeed = "--";
	public String localIp = "--";
	public String logversion = "--";
	public String macAddr = "--";
	public String mainufecturers = "--";
	public String mnc = "--";
	public String model = "--";
	public String net1sinr = "--";
	public String net1standard = "--";
	public String net2sinr = "--";
	public String net2standard = "--";
	public String network = "--";
	public String network_name = "--";
	public String osversion = "--";
	public String phoneNumber = "--";
	public String province = "--";
	public String publicIp = "--";
	public String rssi1 = "--";
	public String rssi2 = "--";
	public String server = "--";
	public String time = "--";
	public String userRole = "--";
	public String wifirssi = "--";
}
