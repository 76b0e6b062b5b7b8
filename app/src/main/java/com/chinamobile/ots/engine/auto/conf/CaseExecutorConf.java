/*
 * Holds per-run executor flags in one shared instance, so every caller sees the same values for
 * the life of the process. The flags are plain fields with no synchronization. init stores a
 * Context and returns the same instance so calls can be chained.
 */
package com.chinamobile.ots.engine.auto.conf;

import android.content.Context;

/**
 * 用例执行配置（单例）
 */
public class CaseExecutorConf {

	/**
	 * The instance is created at class load, so getInstance never returns null and needs no
	 * locking.
	 */
	private static CaseExecutorConf instance = new CaseExecutorConf();

	private Context context = null;
	private boolean isDeviceInfoWhenTesting = false;
	private boolean isRecordToDB = false;
	private boolean isMonitorWhenTesting = false;
	private boolean isUploadAnyNetwork = true;
	private boolean isUploadReportAuto = true;
	private boolean isCapturePacketWhenTesting = false;
	// 测试完成后是否关闭界面，及关闭前停留的秒数
	private boolean isCloseWhenFinish = true;
	/**
	 * These two fields have only getters, so they stay at true and 3 unless code in this class
	 * changes them.
	 */
	private int uiStayTime = 3;

	private CaseExecutorConf() {
	}

	public static CaseExecutorConf getInstance() {
		return instance;
	}

	/**
	 * Each call overwrites any earlier Context, and the instance keeps a strong reference to
	 * whatever is passed.
	 */
	public CaseExecutorConf init(Context context) {
		this.context = context;
		return this;
	}

	public void setDeviceInfoWhenTesting(boolean isDeviceInfoWhenTesting) {
		this.isDeviceInfoWhenTesting = isDeviceInfoWhenTesting;
	}

	public void setRecordToDB(boolean isRecordToDB) {
		this.isRecordToDB = isRecordToDB;
	}

	public boolean isDeviceInfoWhenTesting() {
		return isDeviceInfoWhenTesting;
	}

	public boolean isRecordToDB() {
		return isRecordToDB;
	}

	public boolean isMonitorWhenTesting() {
		return isMonitorWhenTesting;
	}

	public void setMonitorWhenTesting(boolean isMonitorWhenTesting) {
		this.isMonitorWhenTesting = isMonitorWhenTesting;
	}

	public boolean isUploadAnyNetwork() {
		return isUploadAnyNetwork;
	}

	public void setUploadAnyNetwork(boolean isUploadAnyNetwork) {
		this.isUploadAnyNetwork = isUploadAnyNetwork;
	}

	public boolean isUploadReportAuto() {
		return isUploadReportAuto;
	}

	public void setUploadReportAuto(boolean isUploadReportAuto) {
		this.isUploadReportAuto = isUploadReportAuto;
	}

	public boolean isCapturePacketWhenTesting() {
		return isCapturePacketWhenTesting;
	}

	public void setCapturePacketWhenTesting(boolean isCapturePacketWhenTesting) {
		this.isCapturePacketWhenTesting = isCapturePacketWhenTesting;
	}

	public boolean isCloseWhenFinish() {
		return isCloseWhenFinish;
	}

	public int getUiStayTime() {
		return uiStayTime;
	}
}
