/*
 * Reads device state through Android system services. getMonitorMap returns a snapshot of network
 * type, battery percent and available memory as strings. recordAtBeging, followed later by
 * recordAtEnding, brackets a period with start and end time, duration and battery levels. The
 * start fields are shared between those two calls, so calling recordAtEnding first reports a null
 * start time, a duration of 0 and a start battery of -1. After clear drops the context, every
 * reading falls back to UNKNOWN or -1.
 */
package com.chinamobile.ots;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.chinamobile.ots.utils.JsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 埋点期间的监控信息：每条事件附带当时的网络、电量、可用内存；结束时给出监控时段的汇总
 */
public class OTSMonitorRecoder {

	private Context context;
	private long startTime;
	private String startTimeStr;
	private int startBattery = -1;

	public OTSMonitorRecoder(Context context) {
		this.context = context;
	}

	/**
	 * 记录开始时间和开始电量
	 */
	public void recordAtBeging() {
		startTime = System.currentTimeMillis();
		startTimeStr = JsonUtils.getCurrentTime();
		startBattery = getBatteryLevel();
	}

	/**
	 * 当前的监控信息
	 */
	public Map<String, String> getMonitorMap() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("NETWORK_TYPE", getNetworkType());
		map.put("BATTERY_LEVEL", getBatteryLevel() + "");
		map.put("AVAIL_MEMORY", getAvailMemory() + "");
		return map;
	}

	/**
	 * 监控时段的汇总：开始/结束时间、时长(ms)、开始/结束电量
	 */
	public Map<String, String> recordAtEnding() {
		Map<String, String> map = new LinkedHashMap<String, String>();
		map.put("START_TIME", startTimeStr);
		map.put("END_TIME", JsonUtils.getCurrentTime());
		// startTime is 0 only before recordAtBeging or after clear, so the duration is then
		// reported as 0 instead of the whole epoch time.
		map.put("DURATION", (startTime == 0 ? 0 : System.currentTimeMillis() - startTime) + "");
		map.put("BATTERY_START", startBattery + "");
		map.put("BATTERY_END", getBatteryLevel() + "");
		return map;
	}

	public void clear() {
		startTime = 0;
		startTimeStr = null;
		startBattery = -1;
		context = null;
	}

	private String getNetworkType() {
		if (context == null) {
			return "UNKNOWN";
		}
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "NONE";
		}
		String subtype = info.getSubtypeName();
		// Type and subtype are joined with an underscore, so MOBILE and LTE give MOBILE_LTE. When
		// the subtype name is null or empty, only the type name is returned.
		return info.getTypeName() + (subtype == null || subtype.length() == 0 ? "" : "_" + subtype);
	}

	/**
	 * 电量百分比，取不到时为 -1
	 */
	private int getBatteryLevel() {
		if (context == null) {
			return -1;
		}
		// Registering a null receiver for the sticky battery broadcast only returns its last
		// Intent, so no receiver is left registered.
		Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (battery == null) {
			return -1;
		}
		int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		if (level < 0 || scale <= 0) {
			return -1;
		}
		// Integer division on the reported scale gives the percentage: level 45 with scale 50
		// gives 4500 / 50 = 90.
		return level * 100 / scale;
	}

	/**
	 * 可用内存(字节)，取不到时为 -1
	 */
	private long getAvailMemory() {
		if (context == null) {
			return -1;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) {
			return -1;
		}
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}
}
