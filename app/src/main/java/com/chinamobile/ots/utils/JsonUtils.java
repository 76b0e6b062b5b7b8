/*
 * Builds the Gson JSON strings for an event log: a header record, one record per event, and a
 * footer record. Header and footer both carry app id, channel, version and IMEI, and the footer
 * also gathers summaries from SummaryRecordControler and UserInfoRecorder. wrapperInfo feeds each
 * event into SummaryRecordControler before serializing, so a footer built afterwards reflects the
 * events wrapped before it. All timestamps use the pattern yyyy-MM-dd HH:mm:ss:SSS in the default
 * locale, which convertString2Millisecond parses back.
 */
package com.chinamobile.ots.utils;

import com.chinamobile.ots.data_record.UserInfoRecorder;
import com.chinamobile.ots.domain.EventLoggerEnd;
import com.chinamobile.ots.domain.EventLoggerStart;
import com.chinamobile.ots.domain.JsonBean;
import com.chinamobile.ots.event_record.SummaryRecordControler;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class JsonUtils {

	public static String getFileTitle(String appKey, String channelID,
			String IMEI, String app_version) {
		// 以下为文件头部
		EventLoggerStart fileTitle = new EventLoggerStart();
		HashMap<String, String> appInfo = new HashMap<String, String>();
		appInfo.put("APP_ID", appKey);
		appInfo.put("CHANNEL_ID", channelID);
		appInfo.put("APP_VERSION", app_version);
		fileTitle.setAppInfo(appInfo);
		HashMap<String, String> deviceInfo = new HashMap<String, String>();
		deviceInfo.put("IMEI", IMEI);
		fileTitle.setDeviceInfo(deviceInfo);
		fileTitle.setTime(getCurrentTime());
		return new Gson().toJson(fileTitle);
	}

	public static String getFileEnd(Map<String, String> testInfo,
			String appKey, String channelID, String IMEI, String app_version) {

		// 以下为文件尾部
		EventLoggerEnd fileEnd = new EventLoggerEnd();
		fileEnd.setTestSummary(testInfo);
		// Summaries are read at call time, so events wrapped after this call are not in the
		// footer.
		fileEnd.setPageSummary(SummaryRecordControler.getPageSummaryRecord());
		fileEnd.setCustomSummary(SummaryRecordControler
				.getCustomSummaryRecord());
		fileEnd.setAppSummary(SummaryRecordControler.getAppSummaryRecord());
		fileEnd.setTime(getCurrentTime());
		fileEnd.setOperEventSummary(SummaryRecordControler
				.getOperEventSummaryRecord());
		fileEnd.setUserInfoSummary(UserInfoRecorder.getInstance()
				.getUserInfoRecord());
		HashMap<String, String> appInfo = new HashMap<String, String>();
		appInfo.put("APP_ID", appKey);
		appInfo.put("CHANNEL_ID", channelID);
		appInfo.put("APP_VERSION", app_version);

		fileEnd.setAppInfo(appInfo);
		HashMap<String, String> deviceInfo = new HashMap<String, String>();
		deviceInfo.put("IMEI", IMEI);
		fileEnd.setDeviceInfo(deviceInfo);
		return new Gson().toJson(fileEnd);
	}

	public static String getCurrentTime() {
		// A new SimpleDateFormat is made per call, since that class is not thread-safe to share.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS",
				Locale.getDefault());
		return sdf.format(new Date());

	}

	public static long convertString2Millisecond(String time) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS",
				Locale.getDefault());
		long formatTime = 0;
		try {
			Date date = sdf.parse(time);
			formatTime = date.getTime();
		} catch (ParseException e) {

		}
		// An unparsable string, such as an empty one, leaves the result at 0 instead of throwing.
		return formatTime;

	}

	public static String wrapperInfo(Map<String, String> testInfo, Map<String, String> eventInfo, String time) {
		Gson gson = new Gson();
		JsonBean bean = new JsonBean();
		bean.setAppEvent(testInfo);
		bean.setEventLogger(eventInfo);
		// The time string is turned into epoch milliseconds for the summary; a string that does
		// not parse is dispatched with 0.
		SummaryRecordControler.dispatchRecod(testInfo,
				convertString2Millisecond(time));
		bean.setTime(time);
		return gson.toJson(bean);

	}
}
