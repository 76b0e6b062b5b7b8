/*
 * Sends debug, error and info messages to the Android log under one fixed tag; String.valueOf
 * turns a null message into the text "null".
 */
package com.evrerel.monitorlibrary.util;

import android.util.Log;

/**
 * 监控库日志
 */
public class LogCat {
	private static final String TAG = "MonitorLibrary";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
