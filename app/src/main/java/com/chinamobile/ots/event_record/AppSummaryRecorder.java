/*
 * Measures how long the app runs. RecordStartTime saves a start time, and countAppTime later turns
 * the gap into an APP_DURATION string that getAppRecord returns. The singleton and both maps are
 * static, so every caller shares one state. RecordStartTime must come before countAppTime.
 */
package com.chinamobile.ots.event_record;

import com.chinamobile.ots.util.log.OTSLog;

import java.util.HashMap;

public class AppSummaryRecorder {
	private static final String TAG = "AppSummaryRecorder";

	/**
	 * Finished results, stored as decimal strings.
	 */
	private static HashMap<String, String> record;
	/**
	 * Raw start times, waiting for countAppTime.
	 */
	private static HashMap<String, Long> temp;

	private static AppSummaryRecorder appRecorder = null;

	/**
	 * Maps are created only when null, so a fresh instance after release starts with empty maps.
	 */
	private AppSummaryRecorder() {
		if (record == null) {
			record = new HashMap<String, String>();
		}
		if (temp == null) {
			temp = new HashMap<String, Long>();
		}
	}

	public static synchronized AppSummaryRecorder getInstance() {
		if (appRecorder == null) {
			appRecorder = new AppSummaryRecorder();
		}
		return appRecorder;
	}

	/**
	 * 记录APP的启动时间
	 */
	public void RecordStartTime(long timeStart) {
		temp.put("APP_START", timeStart);
	}

	/**
	 * 统计app使用时长
	 * 
	 * @param timeEnd
	 */
	public void countAppTime(long timeEnd) {
		Long timeStart = temp.get("APP_START");
		// A missing start or a start of 0 counts as "not recorded". Example: start 1000 and end
		// 4500 store "3500".
		if (timeStart != null && timeStart != 0) {
			long duration = timeEnd - timeStart;
			record.put("APP_DURATION", duration + "");
		} else {
			OTSLog.e(TAG, "no startTime recorded");
		}
	}

	/******************************** common ***************************************/
	/**
	 * 释放资源
	 */
	public void release() {
		// Static state is cleared, so the next getInstance builds a new instance. Callers must not
		// keep using an instance obtained before this call.
		record = null;
		temp = null;
		appRecorder = null;
	}

	/**
	 * 获取统计信息
	 */
	public HashMap<String, String> getAppRecord() {
		return record != null ? record : null;
	}

	/************************** end common *****************************************/
}
