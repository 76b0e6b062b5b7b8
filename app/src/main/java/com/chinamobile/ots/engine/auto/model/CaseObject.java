/*
 * Carries everything one case run needs: identifiers, upload and feature flags, per-case output
 * paths, and three optional helpers for system monitoring, packet capture and device information
 * writing. The helpers are set from outside and released by clear. clear calls into the device
 * info writer only; the monitor and capture objects are simply dropped. Any stop on them must
 * therefore happen before clear, because afterwards this object no longer holds them.
 */
package com.chinamobile.ots.engine.auto.model;

import com.chinamobile.ots.engine.auto.executor.deviceinfo.DevicewriteCsv;
import com.chinamobile.ots.engine.auto.executor.pcap.PcapExecuteObject;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorExecutor;

/**
 * 一次用例执行所需的全部信息
 */
public class CaseObject {
	private String appID = "";
	private String language = "";
	/**
	 * Has no default and stays null until setCaseItem, unlike the string fields, which start
	 * empty.
	 */
	private CaseItem caseItem;
	private String planID = "";
	private String executeID = "";
	private String taskName = "";
	private int caseIndexID = 0;
	/**
	 * These flags default to false and nothing in this class reads them; they only record choices
	 * for other code.
	 */
	private boolean isUploadReportAnyNW = false;
	private boolean isUploadReportAuto = false;
	private boolean isMonitorCase = false;
	private boolean isCapturePacket = false;
	private boolean isDeviceInfo = false;

	/**
	 * All path fields start empty. Setters accept any string and do no joining, so callers supply
	 * complete paths, for example for the two Absolute fields.
	 */
	private String caseReportOutputPath = "";
	private String caseReportZipPath = "";
	private String caseTempPath = "";
	private String caseDataPath = "";
	private String caseLogPath = "";
	private String caseAbstractReportFilePathAbsolute = "";
	private String caseDetailReportFilePathAbsolute = "";

	/**
	 * Both start empty and are stored as given; no class loading or file lookup happens here.
	 */
	private String caseCapacityFileName = "";
	private String caseCapacityClassName = "";

	/**
	 * Each helper is null until set, so getters can return null and callers must check before use.
	 */
	private SystemMonitorExecutor monitorCaseObject;
	private PcapExecuteObject pcapExecuteObject;
	private DevicewriteCsv deviceInfoWriter;

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public CaseItem getCaseItem() {
		return caseItem;
	}

	public void setCaseItem(CaseItem caseItem) {
		this.caseItem = caseItem;
	}

	public String getPlanID() {
		return planID;
	}

	public void setPlanID(String planID) {
		this.planID = planID;
	}

	public String getExecuteID() {
		return executeID;
	}

	public void setExecuteID(String executeID) {
		this.executeID = executeID;
	}

	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	public int getCaseIndexID() {
		return caseIndexID;
	}

	public void setCaseIndexID(int caseIndexID) {
		this.caseIndexID = caseIndexID;
	}

	public boolean isUploadReportAnyNW() {
		return isUploadReportAnyNW;
	}

	public void setUploadReportAnyNW(boolean isUploadReportAnyNW) {
		this.isUploadReportAnyNW = isUploadReportAnyNW;
	}

	public boolean isUploadReportAuto() {
		return isUploadReportAuto;
	}

	public void setUploadReportAuto(boolean isUploadReportAuto) {
		this.isUploadReportAuto = isUploadReportAuto;
	}

	public boolean isMonitorCase() {
		return isMonitorCase;
	}

	public void setMonitorCase(boolean isMonitorCase) {
		this.isMonitorCase = isMonitorCase;
	}

	public boolean isCapturePacket() {
		return isCapturePacket;
	}

	public void setCapturePacket(boolean isCapturePacket) {
		this.isCapturePacket = isCapturePacket;
	}

	public boolean isDeviceInfo() {
		return isDeviceInfo;
	}

	public void setDeviceInfo(boolean isDeviceInfo) {
		this.isDeviceInfo = isDeviceInfo;
	}

	public String getCaseReportOutputPath() {
		return caseReportOutputPath;
	}

	public void setCaseReportOutputPath(String caseReportOutputPath) {
		this.caseReportOutputPath = caseReportOutputPath;
	}

	public String getCaseReportZipPath() {
		return caseReportZipPath;
	}

	public void setCaseReportZipPath(String caseReportZipPath) {
		this.caseReportZipPath = caseReportZipPath;
	}

	public String getCaseTempPath() {
		return caseTempPath;
	}

	public void setCaseTempPath(String caseTempPath) {
		this.caseTempPath = caseTempPath;
	}

	public String getCaseDataPath() {
		return caseDataPath;
	}

	public void setCaseDataPath(String caseDataPath) {
		this.caseDataPath = caseDataPath;
	}

	public String getCaseLogPath() {
		return caseLogPath;
	}

	public void setCaseLogPath(String caseLogPath) {
		this.caseLogPath = caseLogPath;
	}

	public String getCaseAbstractReportFilePathAbsolute() {
		return caseAbstractReportFilePathAbsolute;
	}

	public void setCaseAbstractReportFilePathAbsolute(String caseAbstractReportFilePathAbsolute) {
		this.caseAbstractReportFilePathAbsolute = caseAbstractReportFilePathAbsolute;
	}

	public String getCaseDetailReportFilePathAbsolute() {
		return caseDetailReportFilePathAbsolute;
	}

	public void setCaseDetailReportFilePathAbsolute(String caseDetailReportFilePathAbsolute) {
		this.caseDetailReportFilePathAbsolute = caseDetailReportFilePathAbsolute;
	}

	public String getCaseCapacityFileName() {
		return caseCapacityFileName;
	}

	public void setCaseCapacityFileName(String caseCapacityFileName) {
		this.caseCapacityFileName = caseCapacityFileName;
	}

	public String getCaseCapacityClassName() {
		return caseCapacityClassName;
	}

	public void setCaseCapacityClassName(String caseCapacityClassName) {
		this.caseCapacityClassName = caseCapacityClassName;
	}

	public SystemMonitorExecutor getMonitorCaseObject() {
		return monitorCaseObject;
	}

	/**
	 * Replacing a helper does not stop or clear the previous one; the old reference is simply
	 * overwritten.
	 */
	public void setMonitorCaseObject(SystemMonitorExecutor monitorCaseObject) {
		this.monitorCaseObject = monitorCaseObject;
	}

	public PcapExecuteObject getPcapExecuteObject() {
		return pcapExecuteObject;
	}

	/**
	 * Same rule as the other helper setters: the old capture object is overwritten without a stop
	 * call.
	 */
	public void setPcapExecuteObject(PcapExecuteObject pcapExecuteObject) {
		this.pcapExecuteObject = pcapExecuteObject;
	}

	public DevicewriteCsv getDeviceInfoWriter() {
		return deviceInfoWriter;
	}

	/**
	 * Overwriting this reference skips the old writer's clear, so its report object and listener
	 * stay held by that writer.
	 */
	public void setDeviceInfoWriter(DevicewriteCsv deviceInfoWriter) {
		this.deviceInfoWriter = deviceInfoWriter;
	}

	/**
	 * 释放监控、抓包和设备信息对象
	 */
	public void clear() {
		// Dropped without any stop call; only the device info writer below gets its own clear,
		// which releases its report object and listener.
		monitorCaseObject = null;
		pcapExecuteObject = null;
		// The null check allows clear to run twice or with no writer; a second call finds the
		// field already null and does nothing.
		if (deviceInfoWriter != null) {
			deviceInfoWriter.clear();
			deviceInfoWriter = null;
		}
	}
}
