/*
 * A plain data holder for the closing log record. It keeps a time string, app and device info
 * maps, a test summary map, and the page, custom, app, user and operation summaries. Each setter
 * stores the given reference as is, without copying it.
 */
package com.chinamobile.ots.domain;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventLoggerEnd {

	/**
	 * Capitalised field name. getTime and setTime read and write it directly.
	 */
	private String Time;
	private Map<String, String> appInfo;
	private Map<String, String> deviceInfo;
	private Map<String, String> testSummary;
	/**
	 * A list of string maps, one per page. This is the same type
	 * PageSummaryRecorder.getSummaryRecord returns.
	 */
	private List<HashMap<String,String>> pageSummary;
	/**
	 * The same type CustomSummaryRecorder.getCustomRecord returns: one map per event tag.
	 */
	private List<HashMap<String,String>> customSummary;
	/**
	 * The same type AppSummaryRecorder.getAppRecord returns.
	 */
	private HashMap<String, String> appSummary;
	private HashMap<String, String> userInfoSummary;
	/**
	 * The same type SummaryRecordControler.getOperEventSummaryRecord returns.
	 */
	private List<HashMap<String,String>> operEventSummary;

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

	public Map<String, String> getTestSummary() {
		return testSummary;
	}

	public void setTestSummary(Map<String, String> testSummary) {
		this.testSummary = testSummary;
	}

	public List<HashMap<String, String>> getPageSummary() {
		return pageSummary;
	}

	public void setPageSummary(List<HashMap<String, String>> pageSummary) {
		this.pageSummary = pageSummary;
	}

	public List<HashMap<String, String>> getCustomSummary() {
		return customSummary;
	}

	public void setCustomSummary(List<HashMap<String, String>> customSummary) {
		this.customSummary = customSummary;
	}

	public HashMap<String, String> getAppSummary() {
		return appSummary;
	}

	public void setAppSummary(HashMap<String, String> appSummary) {
		this.appSummary = appSummary;
	}

	public HashMap<String, String> getUserInfoSummary() {
		return userInfoSummary;
	}

	public void setUserInfoSummary(HashMap<String, String> userInfoSummary) {
		this.userInfoSummary = userInfoSummary;
	}
	
	
	public List<HashMap<String, String>> getOperEventSummary() {
		return operEventSummary;
	}

	public void setOperEventSummary(List<HashMap<String, String>> operEventSummary) {
		this.operEventSummary = operEventSummary;
	}

}
