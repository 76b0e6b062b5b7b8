/*
 * A static router that sends event maps to the recorders. EVENT_LOG_TYPE picks the path: TYPE_PAGE
 * goes on to the page or app recorder according to PAGE_EVENT_TYPE, TYPE_CUSTOM goes to the custom
 * counter, and TYPE_STATIS goes to the operation recorder. The getters return null until the first
 * dispatchRecod fills the recorder fields, and again after release.
 */
package com.chinamobile.ots.event_record;

import android.text.TextUtils;

import com.chinamobile.ots.util.log.OTSLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A unity portal responsible for the recording page view and custom event.
 *
 */
public class SummaryRecordControler {
	private static final String TAG = "SummaryRecordControler";
	/**
	 * These are filled only by init, which only dispatchRecod calls.
	 */
	private static PageSummaryRecorder pageRecorder;
	private static CustomSummaryRecorder customRecord;
	private static AppSummaryRecorder appRecord;
	private static OperEventSummaryRecorder operRecord;

	public static void dispatchRecod(Map<String, String> appInfo, long time) {
		// Lazy setup happens here, so the first dispatch also makes the getters usable.
		init();
		String event_tag = appInfo
				.get("EVENT_TAG");
		String event_log_type = appInfo
				.get("EVENT_LOG_TYPE");
		// Both EVENT_TAG and EVENT_LOG_TYPE must be non-empty. Otherwise the event is logged and
		// dropped.
		if (TextUtils.isEmpty(event_log_type)
				|| TextUtils.isEmpty(event_tag)) {
			OTSLog.e(TAG,
					"error: primary field 'EVENT_TAG' or 'EVENT_LOG_TYPE' is empty");
			return;
		}
		// Any EVENT_LOG_TYPE other than the three handled here is ignored without a log.
		if (event_log_type.equals("TYPE_PAGE")) {
			String page_event_type = appInfo
					.get("PAGE_EVENT_TYPE");
			recordOnPageRecorder(appInfo, page_event_type, event_tag, time);
		} else if (event_log_type.equals("TYPE_CUSTOM")) {
			recordOnCustomRecoder(event_tag);
		} else if (event_log_type.equals("TYPE_STATIS")) {
			// Fields missing from the map are passed on as null.
			operRecord.record(event_tag, appInfo.get("OPER_STATIS_TYPE"), appInfo.get("OPER_STATIS_STATUS"),
					appInfo.get("OPER_STATIC_RESULT"), time);
		}
	}

	/**
	 * 资源释放
	 */
	public static void release() {
		// Each recorder clears its own static state, and then the reference here is dropped. The
		// next dispatch will pick up fresh instances.
		if (pageRecorder != null) {
			pageRecorder.release();
			pageRecorder = null;
		}
		if (customRecord != null) {
			customRecord.release();
			customRecord = null;
		}
		if (appRecord != null) {
			appRecord.release();
			appRecord = null;
		}
		if (operRecord != null) {
			operRecord.release();
			operRecord = null;
		}
	}

	/**
	 * 获取页面统计信息
	 */
	public static List<HashMap<String, String>> getPageSummaryRecord() {
		// Null before the first dispatchRecod or after release.
		if (pageRecorder == null) {
			OTSLog.e(TAG, "can not get pageRecord,pageRecorder is empty");
			return null;
		}
		return pageRecorder.getSummaryRecord();
	}

	/**
	 * 获取自定义事件统计信息
	 */
	public static List<HashMap<String, String>> getCustomSummaryRecord() {
		if (customRecord == null) {
			OTSLog.e(TAG, "can not get customRecord, customRecord is empty");
			return null;
		}
		return customRecord.getCustomRecord();
	}

	/**
	 * 获取app基本信息
	 */
	public static HashMap<String, String> getAppSummaryRecord() {
		if (appRecord == null) {
			OTSLog.e(TAG, "can not get appRecord, appRecord is empty");
			return null;
		}
		return appRecord.getAppRecord();
	}

	/**
	 * 获取操作事件统计信息
	 */
	public static List<HashMap<String, String>> getOperEventSummaryRecord() {
		if (operRecord == null) {
			OTSLog.e(TAG, "can not get operRecord, operRecord is empty");
			return null;
		}
		return operRecord.getOperEventRecord();
	}

	private static void recordOnPageRecorder(Map<String, String> appInfo,
			String pageEventType, String tag, long time) {
		// A page event without PAGE_EVENT_TYPE records nothing.
		if (TextUtils.isEmpty(pageEventType)) {
			return;
		}
		if (pageEventType.equals("PAGE_RESUME")) {
			pageRecorder.recordResume(tag, time);
		} else if (pageEventType.equals("PAGE_PAUSE")) {
			pageRecorder.recordPause(tag, time);
			// The caller's map receives the just-computed span, so it must be mutable. If the
			// pause was ignored, this writes the tag's previous LAST_DURATION, or 0.
			appInfo.put(
					"PAGE_DURATION",
					pageRecorder.getTargetViewDuration(tag) + "");
		} else if (pageEventType.equals("APP_START")) {
			// The app start and end times arrive as page events, not as their own log type.
			appRecord.RecordStartTime(time);
		} else if (pageEventType.equals("APP_END")) {
			appRecord.countAppTime(time);
		}

	}

	private static void recordOnCustomRecoder(String event_tag) {
		customRecord.record(event_tag);
	}

	/**
	 * Each field is filled only when it is null, so each is set on the first dispatch and again
	 * after release.
	 */
	private static void init() {
		if (pageRecorder == null) {
			pageRecorder = PageSummaryRecorder.getInstance();
		}
		if (customRecord == null) {
			customRecord = CustomSummaryRecorder.getInstance();
		}
		if (appRecord == null) {
			appRecord = AppSummaryRecorder.getInstance();
		}
		if (operRecord == null) {
			operRecord = OperEventSummaryRecorder.getInstance();
		}
	}
}
