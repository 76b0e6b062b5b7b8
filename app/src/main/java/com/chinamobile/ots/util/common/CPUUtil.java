/*
 * Measures overall CPU load from two samples of the aggregate line of /proc/stat, taken 200 ms
 * apart.
 */
package com.chinamobile.ots.util.common;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * CPU使用率
 */
public class CPUUtil {

	/**
	 * 间隔200毫秒两次读取/proc/stat计算CPU占用，如"12%"；读取不到返回"N/A"
	 */
	public static String getCPUPercent() {
		long[] first = readStat();
		if (first == null) {
			return "N/A";
		}
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}
		long[] second = readStat();
		if (second == null) {
			return "N/A";
		}
		// The deltas cover the 200 ms gap. Example: total 1000, idle 880 gives 100*120/1000 = 12,
		// so "12%". Integer division truncates.
		long total = second[0] - first[0];
		long idle = second[1] - first[1];
		// Guards against division by zero when the counters did not advance.
		if (total <= 0) {
			return "N/A";
		}
		return (100 * (total - idle) / total) + "%";
	}

	/**
	 * @return [总时间, 空闲时间]
	 */
	private static long[] readStat() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader("/proc/stat"));
			String line = reader.readLine();
			// The first line is the aggregate "cpu" line over all cores.
			if (line == null || !line.startsWith("cpu")) {
				return null;
			}
			String[] parts = line.trim().split("\\s+");
			long total = 0;
			// Index 0 is the "cpu" label; every later field adds to the total time.
			for (int i = 1; i < parts.length; i++) {
				total += Long.parseLong(parts[i]);
			}
			// Fields after the label are user, nice, system, idle, so index 4 is idle time.
			long idle = Long.parseLong(parts[4]);
			return new long[] { total, idle };
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (Exception e) {
			}
		}
	}
}
