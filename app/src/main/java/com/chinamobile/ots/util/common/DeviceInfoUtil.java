/*
 * Collects device facts from Build, system services and /proc or /sys files. Most text getters
 * return "N/A" instead of throwing; getTotalRAMMemory returns 0 on failure.
 */
package com.chinamobile.ots.util.common;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * 设备信息工具类
 */
public class DeviceInfoUtil {

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * 取不到时返回"N/A"
	 */
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imei = tm.getDeviceId();
			// A null or empty ID, or any exception such as a denied permission, gives "N/A".
			if (imei != null && !imei.equals("")) {
				return imei;
			}
		} catch (Exception e) {
		}
		return "N/A";
	}

	private static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi;
	}

	/**
	 * 可用内存（字节）
	 */
	public static long getAvailRAMMemory(Context context) {
		return getMemoryInfo(context).availMem;
	}

	/**
	 * 已用内存（字节）
	 */
	public static long getOccupyRAMMemory(Context context) {
		ActivityManager.MemoryInfo mi = getMemoryInfo(context);
		// Used memory is derived as total minus available, both in bytes from the same snapshot.
		return mi.totalMem - mi.availMem;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getOSVersionName() {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 内部版本号
	 */
	public static String getInternalVersion() {
		return Build.DISPLAY;
	}

	/**
	 * 基带版本（系统属性gsm.version.baseband），取不到为"N/A"
	 */
	public static String getBaseVersion() {
		try {
			Class<?> cl = Class.forName("android.os.SystemProperties");
			// SystemProperties is reached by reflection; its get(key, default) returns "N/A" when
			// the property is unset.
			String v = (String) cl.getMethod("get", String.class, String.class).invoke(null, "gsm.version.baseband", "N/A");
			return (v == null || v.equals("")) ? "N/A" : v;
		} catch (Exception e) {
			return "N/A";
		}
	}

	/**
	 * 内核版本（/proc/version的第三项）
	 */
	public static String getKernelVersion() {
		String line = readFirstLine("/proc/version");
		if (line == null)
			return "N/A";
		String[] parts = line.split("\\s+");
		// /proc/version begins "Linux version <release>", so the third token is the kernel
		// release; shorter lines are returned whole.
		return parts.length > 2 ? parts[2] : line;
	}

	/**
	 * CPU名称（/proc/cpuinfo中的Hardware或Processor）
	 */
	public static String getCpuName() {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line;
			String processor = null;
			while ((line = br.readLine()) != null) {
				int i = line.indexOf(':');
				if (i < 0)
					continue;
				String key = line.substring(0, i).trim();
				// A Hardware line wins as soon as it is found; otherwise the first Processor or
				// model name line is kept.
				if (key.equalsIgnoreCase("Hardware")) {
					return line.substring(i + 1).trim();
				}
				if (processor == null && (key.equalsIgnoreCase("Processor") || key.equalsIgnoreCase("model name"))) {
					processor = line.substring(i + 1).trim();
				}
			}
			return processor == null ? "N/A" : processor;
		} catch (Exception e) {
			return "N/A";
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 当前CPU频率（kHz）
	 */
	public static String getCurCpuFreq() {
		String line = readFirstLine("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
		return line == null ? "N/A" : line.trim();
	}

	/**
	 * 总内存（字节），读/proc/meminfo的MemTotal
	 */
	public static long getTotalRAMMemory() {
		String line = readFirstLine("/proc/meminfo");
		if (line == null)
			return 0;
		try {
			String[] parts = line.split("\\s+");
			// The first line of /proc/meminfo is MemTotal in kB. Example: "MemTotal: 2048 kB"
			// gives 2048*1024 = 2097152 bytes.
			return Long.parseLong(parts[1]) * 1024;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 分辨率，如"1080*1920"
	 */
	public static String getResolution(Context context) {
		try {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics dm = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(dm);
			return dm.widthPixels + "*" + dm.heightPixels;
		} catch (Exception e) {
			return "N/A";
		}
	}

	/**
	 * WIFI的MAC地址，取不到时读wlan0接口
	 */
	public static String getMacAddress(Context context) {
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wm.getConnectionInfo();
			// Android reports the fixed 02:00:00:00:00:00 when the real address is hidden, so that
			// value falls through to the interface lookup.
			if (info != null && info.getMacAddress() != null && !info.getMacAddress().equals("02:00:00:00:00:00")) {
				return info.getMacAddress();
			}
			List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface nif : all) {
				if (!nif.getName().equalsIgnoreCase("wlan0"))
					continue;
				byte[] mac = nif.getHardwareAddress();
				// wlan0 without a hardware address ends the search with "N/A".
				if (mac == null)
					break;
				StringBuilder sb = new StringBuilder();
				for (byte b : mac) {
					if (sb.length() > 0)
						sb.append(':');
					// Each byte becomes two lowercase hex digits, separated by colons, for example
					// 0a:1b:2c:3d:4e:5f.
					sb.append(String.format("%02x", b));
				}
				return sb.toString();
			}
		} catch (Exception e) {
		}
		return "N/A";
	}

	/**
	 * Returns null when the file can't be opened or read, or is empty; callers map null to "N/A"
	 * or 0.
	 */
	private static String readFirstLine(String path) {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(path));
			return br.readLine();
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (Exception e) {
			}
		}
	}
}
