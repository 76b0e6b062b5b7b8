/*
 * Reads version details of the host app from PackageManager and tells whether an app ID refers to
 * OTS itself.
 */
package com.chinamobile.ots.util.common;

import android.content.Context;

import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 应用组件信息
 */
public class ComponentUtil {

	/**
	 * 指定包的 versionName，取不到时返回 ""
	 */
	public static String getAPPVersionName(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
			// A package without a versionName gives "" as well, the same as a missing package.
			return info.versionName == null ? "" : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 本组件（宿主应用）的 versionName，取不到时返回 ""
	 */
	public static String getSelfVersionName(Context context) {
		return getAPPVersionName(context, context.getPackageName());
	}

	/**
	 * 本组件（宿主应用）的 versionCode，取不到时返回 ""
	 */
	public static String getSelfRevision(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// The integer versionCode is returned as text.
			return String.valueOf(info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 是否为OTS自身（未指定应用或就是OTS包名），否则为第三方应用
	 */
	public static boolean isSelfAppID(String appId) {
		// A null or empty ID counts as OTS itself; any other ID must equal the OTS package name
		// exactly.
		if (appId == null || appId.equals("")) {
			return true;
		}
		return appId.equals(EnvironmentInfo.getInstance().getOtsInfo().getOtsPackageName());
	}
}
