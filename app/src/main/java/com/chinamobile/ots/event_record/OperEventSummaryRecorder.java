package com.chinamobile.ots.event_record;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * oper event (TYPE_STATIS) summary recorder
 *
 */
public class OperEventSummaryRecorder {

	/**
	 * One map per tag: EVENT_TAG, OPER_STATIS_TYPE, OPER_COUNTS, OPER_SUCCESS_COUNTS and, for
	 * STATIS_DELAY, OPER_TOTAL_DELAY (ms, summed over finished start/end pairs).
	 */
	private static List<HashMap<String, String>> record;

	/** tag → time of the last OPER_STATIC_START that has no end yet */
	private static Map<String, Long> startTimes;

	private static OperEventSummaryRecorder operRecorder;

	private OperEventSummaryRecorder() {
		if (record == null) {
			record = new ArrayList<HashMap<String, String>>();
		}
		if (startTimes == null) {
			startTimes = new HashMap<String, Long>();
		}
	}

	public static synchronized OperEventSummaryRecorder getInstance() {
		if (operRecorder == null) {
			operRecorder = new OperEventSummaryRecorder();
		}
		return operRecorder;
	}

	/**
	 * STATIS_DELAY: a start is remembered, the matching end counts once with its delay.
	 * STATIS_SUCCESS (and any other type): counts once. OPER_STATIC_RESULT "1" counts as success.
	 */
	public void record(String tag, String statisType, String statisStatus, String result, long time) {
		if ("STATIS_DELAY".equals(statisType)) {
			if ("OPER_STATIC_START".equals(statisStatus)) {
				startTimes.put(tag, time);
				return;
			}
			Long start = startTimes.remove(tag);
			if (start == null) {
				// an end without a start has no delay to count
				return;
			}
			HashMap<String, String> target = getTarget(tag, statisType);
			count(target, result);
			target.put("OPER_TOTAL_DELAY", (parse(target.get("OPER_TOTAL_DELAY")) + (time - start)) + "");
		} else {
			count(getTarget(tag, statisType), result);
		}
	}

	private HashMap<String, String> getTarget(String tag, String statisType) {
		for (int i = 0; i < record.size(); i++) {
			HashMap<String, String> r = record.get(i);
			if (tag.equals(r.get("EVENT_TAG")) && String.valueOf(statisType).equals(r.get("OPER_STATIS_TYPE"))) {
				return r;
			}
		}
		HashMap<String, String> target = new HashMap<String, String>();
		target.put("EVENT_TAG", tag);
		target.put("OPER_STATIS_TYPE", String.valueOf(statisType));
		record.add(target);
		return target;
	}

	private static void count(HashMap<String, String> target, String result) {
		target.put("OPER_COUNTS", (parse(target.get("OPER_COUNTS")) + 1) + "");
		long success = parse(target.get("OPER_SUCCESS_COUNTS"));
		if ("1".equals(result)) {
			success++;
		}
		target.put("OPER_SUCCESS_COUNTS", success + "");
	}

	private static long parse(String s) {
		return s == null ? 0 : Long.parseLong(s);
	}

	/**
	 * 获取统计信息
	 */
	public List<HashMap<String, String>> getOperEventRecord() {
		return record;
	}

	/**
	 * 释放资源
	 */
	public void release() {
		record = null;
		startTimes = null;
		operRecorder = null;
	}
}
