package com.chinamobile.ots.util.common;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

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
		return mi.totalMem - mi.availMem;
	}
}
