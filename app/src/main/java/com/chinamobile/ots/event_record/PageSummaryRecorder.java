/*
 * Tracks how long each page stays visible and how often it is visited. recordResume stores a
 * per-tag resume time in tempTimeRecord. recordPause reads that time, computes the visible span,
 * and folds it into the tag's entry in record as LAST_DURATION, TOTAL_DURATION and PAGE_COUNTS
 * strings. The getters read those entries. For each tag, recordResume must come before
 * recordPause.
 */
package com.chinamobile.ots.event_record;

import android.text.TextUtils;

import com.chinamobile.ots.util.log.OTSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PageSummaryRecorder {
	private static PageSummaryRecorder pageRecoder;
	/**
	 * Public and mutable. getSummaryRecord hands out this same list.
	 */
	public List<HashMap<String, String>> record;
	/**
	 * Holds one map per tag with PAGE_TAG and RESUME_TIME.
	 */
	public List<HashMap<String, String>> tempTimeRecord;

	private PageSummaryRecorder() {
		if (tempTimeRecord == null || record == null) {
			record = new ArrayList<HashMap<String, String>>();
			tempTimeRecord = new ArrayList<HashMap<String, String>>();
		}
	}

	public static synchronized PageSummaryRecorder getInstance() {
		if (pageRecoder == null) {
			pageRecoder = new PageSummaryRecorder();
		}
		return pageRecoder;
	}

	/*********************************** recoder **************************************/
	/**
	 * 记录Fragmetn第一次加载可见的时间点
	 * 
	 * @param tag
	 * @param time
	 */
	public void recordResume(String tag, long time) {
		// If no entry exists for the tag, this empty map becomes the new entry.
		HashMap<String, String> target = new HashMap<String, String>();
		for (int i = 0; i < tempTimeRecord.size(); i++) {
			if ((tempTimeRecord.get(i).containsValue(tag))) {
				target = tempTimeRecord.get(i);
				// The existing entry is removed and then appended again, so the most recently
				// resumed tag sits at the end.
				tempTimeRecord.remove(i);
				break;
			}
		}
		if (!target.containsValue(tag)) {
			target.put("PAGE_TAG", tag);
		}

		// A later resume overwrites the earlier time, so only the latest resume counts.
		target.put("RESUME_TIME", time + "");
		tempTimeRecord.add(target);

	}

	/**
	 * 记录页面退出的时间点，统计fragment 存活时间以及访问次数并将相关信息暂存到fragment记录池中
	 * 
	 * @param tag
	 * @param time
	 */
	public void recordPause(String tag, long time) {
		HashMap<String, String> resumeTarget = new HashMap<String, String>();
		for (int i = 0; i < tempTimeRecord.size(); i++) {
			if ((tempTimeRecord.get(i).containsValue(tag))) {
				resumeTarget = tempTimeRecord.get(i);
				break;
			}
		}
		// When no resume entry matches the tag, resumeTarget is still the fresh empty map and
		// holds neither value, so the pause is logged and ignored.
		if (!resumeTarget.containsValue(tag)
				&& !resumeTarget.containsValue("RESUME_TIME")) {
			OTSLog.e(
					"TAG",
					"illegal record state in activity/fragment:"
							+ tag
							+ ". \n you may not complete record 'PAGE_EVENT_TYPE'");
			return;
		}

		HashMap<String, String> pauseTarget = new HashMap<String, String>();
		// The matched entry is removed and appended again, which moves the most recently paused
		// tag to the end.
		for (int i = 0; i < record.size(); i++) {
			if ((record.get(i).containsValue(tag))) {
				pauseTarget = record.get(i);
				record.remove(i);
				break;
			}
		}
		if (!pauseTarget.containsValue(tag)) {
			pauseTarget.put("PAGE_TAG", tag);
		}

		// The resume entry stays in tempTimeRecord after a pause. Example: resume at 1000 and
		// pause at 4000 give a span of 3000. A prior TOTAL_DURATION of "2000" becomes "5000", and
		// PAGE_COUNTS goes from "1" to "2".
		long tempDuration = time
				- Long.parseLong(resumeTarget.get("RESUME_TIME"));
		String totalTime = pauseTarget.get("TOTAL_DURATION");
		long allDuration;
		if (TextUtils.isEmpty(totalTime)) {
			allDuration = tempDuration;
		} else {
			allDuration = tempDuration + Long.parseLong(totalTime);
		}
		String tempAccesses = pauseTarget.get("PAGE_COUNTS");
		int accessesRecord;
		if (TextUtils.isEmpty(tempAccesses)) {
			accessesRecord = 1;
		} else {
			accessesRecord = Integer.parseInt(tempAccesses) + 1;
		}

		pauseTarget.put("LAST_DURATION", tempDuration + "");
		pauseTarget.put("TOTAL_DURATION", allDuration + "");
		pauseTarget.put("PAGE_COUNTS", accessesRecord + "");
		record.add(pauseTarget);
		System.out.println();
	}

	/******************************* end recoder ******************************************/

	/*************************************common ****************************************/
	/**
	 * 获取指定tag的fragment对应的总次数和总时长的常量对象
	 * 
	 * @param tag
	 */
	public HashMap<String, String> getTargetViewRecord(String tag) {
		// Returns null after release or when the tag has never been paused.
		HashMap<String, String> target = null;
		if (record == null) {
			return target;
		}
		for (int i = 0; i < record.size(); i++) {
			if ((record.get(i).containsValue(tag))) {
				target = record.get(i);
				break;
			}
		}
		return target;
	}

	/**
	 * 得到统计的全部页面数据信息
	 */
	public List<HashMap<String, String>> getSummaryRecord() {
		return record;
	}

	/**
	 * 获取指定tag的fragment显示时长
	 * 
	 * @param tag
	 */
	public long getTargetViewDuration(String tag) {
		HashMap<String, String> target = getTargetViewRecord(tag);
		if (target != null) {
			// A missing entry or a missing key yields 0.
			String durition = target.get("LAST_DURATION");
			String durationRecord = durition == null ? "0" : durition;
			return Long.parseLong(durationRecord);
		}
		return 0;
	}

	/**
	 * 获取指定tag的fragment总的显示时长
	 * 
	 * @param tag
	 */
	public long getTargetViewTotalDuration(String tag) {
		HashMap<String, String> target = getTargetViewRecord(tag);
		if (target != null) {
			String duritionRecord = target.get("TOTAL_DURATION");
			duritionRecord = duritionRecord == null ? "0" : duritionRecord;
			return Long.parseLong(duritionRecord);
		}
		return 0;
	}

	/**
	 * 获取指定tag的fragment访问的次数
	 * 
	 * @param tag
	 */
	public int getTargetViewAccessesRecord(String tag) {
		HashMap<String, String> target = getTargetViewRecord(tag);
		if (target != null) {
			String acc = target.get("PAGE_COUNTS");
			String accessesRecord = acc == null ? "0" : acc;
			return Integer.parseInt(accessesRecord);
		}
		return 0;
	}

	/**
	 * 释放资源
	 */
	public void release() {
		// The lists are set to null along with the singleton. A held instance will fail in
		// recordResume or recordPause until getInstance is called again.
		record = null;
		tempTimeRecord = null;
		pageRecoder = null;
	}

	/*********************************** end common *************************************/
}
