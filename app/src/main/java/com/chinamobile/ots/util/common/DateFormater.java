/*
 * Formats millisecond timestamps with fixed patterns in the default time zone and locale.
 */
package com.chinamobile.ots.util.common;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化
 */
public class DateFormater {

	/**
	 * yyyyMMddHHmmss，用于报告文件名
	 */
	public static String format4(long time) {
		// A new formatter on each call avoids sharing SimpleDateFormat across threads, since that
		// class is not thread-safe.
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date(time));
	}

	/**
	 * yyyyMMdd，用于按日期分目录
	 */
	public static String format5(long time) {
		return new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date(time));
	}

	/**
	 * yyyy-MM-dd HH:mm:ss，用于报告内容
	 */
	public static String format7(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
	}

	/**
	 * HH:mm:ss，用于执行信息前缀
	 */
	public static String format11(long time) {
		return new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date(time));
	}
}
