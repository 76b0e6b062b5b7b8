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
		return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date(time));
	}
}
