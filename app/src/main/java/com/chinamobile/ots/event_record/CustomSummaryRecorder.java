/*
 * Counts how often each custom event tag occurs. Each tag gets one map in a shared static list,
 * holding EVENT_TAG and a PAGE_COUNTS string. getCustomRecord returns that live list, and release
 * drops it along with the singleton.
 */
package com.chinamobile.ots.event_record;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * custom summary recorder
 *
 */
public class CustomSummaryRecorder {
	/**
	 * One map per distinct tag, in order of first occurrence.
	 */
	private static List<HashMap<String, String>> record;
	private static CustomSummaryRecorder customRecorder;

	private CustomSummaryRecorder() {

		if (record == null) {
			record = new ArrayList<HashMap<String, String>>();
		}
	}

	public static synchronized CustomSummaryRecorder getInstance() {
		if (customRecorder == null) {
			customRecorder = new CustomSummaryRecorder();

		}
		return customRecorder;
	}

	/******************************** custom recoder ***************************************/
	/**
	 * 确认是否有自定义事件发生，如果有，就计数+1
	 */
	public void record(String tag) {
		HashMap<String, String> target = null;
		for (int i = 0; i < record.size(); i++) {
			// The match checks every value in the map, not only the EVENT_TAG entry.
			if ((record.get(i).containsValue(tag))) {
				target = record.get(i);
				break;
			}
		}
		// An unseen tag gets a new entry, which is appended to the list.
		if (target == null) {
			target = new HashMap<String, String>();
			target.put("EVENT_TAG", tag);
			record.add(target);
		}
		// The count is kept as a string. A first call stores "1", and a second call on the same
		// tag parses "1" and stores "2".
		String tempAccesses = target.get("PAGE_COUNTS");
		int accessesRecord;
		if (TextUtils.isEmpty(tempAccesses)) {
			accessesRecord = 1;
		} else {
			accessesRecord = Integer.parseInt(tempAccesses) + 1;
		}
		target.put("PAGE_COUNTS", accessesRecord + "");
	}

	/************************** end custom recoder *****************************************/

	/****************************** common **********************************/
	/**
	 * 获取统计信息
	 */
	public List<HashMap<String, String>> getCustomRecord() {
		return record != null ? record : null;
	}

	/**
	 * 释放资源
	 */
	public void release() {
		// After this, getInstance must be called again before record, because record would
		// otherwise use a null list.
		record = null;
		customRecorder = null;
	}

	/**************************** end common **********************************/
}
