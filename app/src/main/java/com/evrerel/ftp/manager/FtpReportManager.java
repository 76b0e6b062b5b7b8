/*
 * Turns the records in TaskDataCollector into report lines: a status line per thread for the UI, a
 * detail line measuring throughput since the previous call, and a summary line over all threads.
 * Durations come from setStartTime and setEndTime, which ThreadManager sets when threads start and
 * when the last one ends. reset() copies startTime, so it must follow setStartTime for the first
 * detail interval to count from the start. One shared instance holds this state, and the methods
 * that touch it are synchronized.
 */
package com.evrerel.ftp.manager;

import android.text.TextUtils;

import com.chinamobile.ots.util.common.FileUtils;
import com.evrerel.ftp.dao.TaskDataCollector;
import com.evrerel.ftp.domain.FtpConfiguration;
import com.evrerel.ftp.domain.TaskInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 由 TaskDataCollector 中的任务信息生成界面状态、明细和汇总
 */
public class FtpReportManager {

	/**
	 * Column order must match the line built in getSummaryInfo.
	 */
	public static final String SUMMARY_TITLE = "方式,服务器地址,线程数,文件大小(B),传输量(B),时长(ms),平均速率(kbps),结果";

	private static FtpReportManager instance;

	private long startTime;
	private long endTime;
	/** 上次取明细的时间和汇总流量 */
	private long lastTime;
	/**
	 * Cumulative flux of the "detail" record as of the previous getDetailInfo call.
	 */
	private long lastFlux;

	public static synchronized FtpReportManager getInstance() {
		if (instance == null) {
			instance = new FtpReportManager();
		}
		return instance;
	}

	public synchronized void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public synchronized void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	/**
	 * 明细从测试开始时重新计算
	 */
	public synchronized void reset() {
		lastTime = startTime;
		lastFlux = 0;
	}

	/**
	 * After this, getSummaryInfo reports duration 0 and rate "0.00" because startTime is 0.
	 */
	public synchronized void release() {
		startTime = 0;
		endTime = 0;
		lastTime = 0;
		lastFlux = 0;
	}

	/**
	 * @return 每个线程一行：线程ID,方式,已传输/文件大小,结果（未结束为空）
	 */
	public List<String> getUiTaskInfo() {
		List<String> list = new ArrayList<String>();
		// Each line reads the synchronized flux counter, so a running thread shows its latest
		// total; a null result prints as an empty field.
		for (TaskInfo info : TaskDataCollector.getInstance().getThreadTaskInfos()) {
			list.add(info.getTaskID() + "," + info.getMethod() + "," + info.getSumFlux() + "/"
					+ info.getTotalsize() + "," + (info.getResult() == null ? "" : info.getResult()));
		}
		return list;
	}

	/**
	 * @return 一行：时间,本次间隔的流量(B),间隔(ms),速率(kbps)
	 */
	public synchronized List<String> getDetailInfo() {
		long now = System.currentTimeMillis();
		// Uses the aggregate "detail" record rather than summing the per-thread records.
		long flux = TaskDataCollector.getInstance().getTaskInfo("detail").getSumFlux();
		// For example, flux 5,000,000, lastFlux 3,000,000 and a 2000 ms interval give 2,000,000
		// bytes and 8000.00 kbps.
		long bytes = flux - lastFlux;
		long interval = now - lastTime;
		// Storing both values makes the next call measure only the next interval.
		lastTime = now;
		lastFlux = flux;

		List<String> list = new ArrayList<String>();
		list.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(now)) + "," + bytes + ","
				+ interval + "," + kbps(bytes, interval));
		return list;
	}

	/**
	 * @param isFirst 为 true 时先给出标题行
	 * @param cfg 测试配置，有汇总报告路径时同时写入该文件（首次覆盖，之后追加）
	 * @return 标题行（首次）和汇总行
	 */
	public synchronized List<String> getSummaryInfo(boolean isFirst, FtpConfiguration cfg) {
		List<TaskInfo> infos = TaskDataCollector.getInstance().getThreadTaskInfos();
		String method = "";
		String addr = "";
		long totalsize = 0;
		long flux = 0;
		// Starts as "success" when there are threads; a non-success result sets "fail", which then
		// sticks, and a null result blanks the field unless it is already "fail". For example
		// [success, null] gives "", [null, timeout] gives "fail", and an empty list gives "".
		String result = infos.isEmpty() ? "" : "success";
		for (TaskInfo info : infos) {
			// Method and address come from the first thread that has them.
			if (TextUtils.isEmpty(method) && info.getMethod() != null) {
				method = info.getMethod();
			}
			if (TextUtils.isEmpty(addr) && info.getDownloadAddr() != null) {
				addr = info.getDownloadAddr();
			}
			totalsize += info.getTotalsize();
			flux += info.getSumFlux();
			if (info.getResult() == null) {
				// 尚有线程未结束
				if (!"fail".equals(result)) {
					result = "";
				}
			} else if (!"success".equals(info.getResult())) {
				result = "fail";
			}
		}
		// endTime 0 means the run is still going, so the duration runs to now; startTime 0 means
		// no run has started, and the duration is forced to 0.
		long duration = (endTime > 0 ? endTime : System.currentTimeMillis()) - startTime;
		if (startTime == 0) {
			duration = 0;
		}

		List<String> list = new ArrayList<String>();
		if (isFirst) {
			list.add(SUMMARY_TITLE);
		}
		list.add(method + "," + addr + "," + infos.size() + "," + totalsize + "," + flux + "," + duration + ","
				+ kbps(flux, duration) + "," + result);

		if (cfg != null && !TextUtils.isEmpty(cfg.getSummaryPath())) {
			File file = new File(cfg.getSummaryPath());
			StringBuilder sb = new StringBuilder();
			for (String line : list) {
				sb.append(line).append("\n");
			}
			// The append flag is !isFirst, so the first call overwrites the file with the title
			// and one line, and later calls add one line each.
			FileUtils.WriteFile(file.getParent(), file.getName(), sb.toString(), !isFirst);
		}
		return list;
	}

	/**
	 * Bytes*8/ms equals kilobits per second; for example 125,000 bytes over 1000 ms gives
	 * "1000.00".
	 */
	private static String kbps(long bytes, long millis) {
		// A zero or negative duration returns "0.00" instead of dividing by zero.
		if (millis <= 0) {
			return "0.00";
		}
		// 字节*8/毫秒 = 千比特/秒
		return String.format(Locale.US, "%.2f", bytes * 8.0 / millis);
	}
}
