/*
 * Thin wrappers over android.util.Log in which String.valueOf logs a null msg as "null". out
 * writes at info level under the fixed tag "OTS".
 */
package com.chinamobile.ots.util.log;

import android.util.Log;

/**
 * OTS 日志输出
 */
public class OTSLog {

	private static final String TAG = "OTS";

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		Log.e(tag, String.valueOf(msg), tr);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void out(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
