/*
 * Formats numbers with three decimals and turns coordinates into degree-minute-second text.
 */
package com.chinamobile.ots.util.common;

import java.text.DecimalFormat;

/**
 * 数值格式化
 */
public class DecimalFormatUtil {

	/**
	 * 保留三位小数
	 */
	public static String format3(double value) {
		// Example: 1.5 gives "1.500" and 0.1234 gives "0.123"; the decimal separator follows the
		// default locale.
		return new DecimalFormat("##0.000").format(value);
	}

	private static double fractionPart(double value) {
		return value - Math.floor(value);
	}

	/**
	 * 用度、分、秒表示法表示纬度
	 */
	public static String convertLatitudeToSexagesimal(double latitude) {
		// The sign is removed first so that floor works on the magnitude; the sign comes back as a
		// prefix and hemisphere letter.
		int degrees = (int) Math.floor(Math.abs(latitude));
		double x = fractionPart(Math.abs(latitude)) * 60;
		int minutes = (int) Math.floor(x);
		// Example: 39.5 gives 39 degrees, x = 30.0, 30 minutes and 0.0 seconds, so "39°30′0.0″N";
		// -39.5 gives "-39°30′0.0″S".
		double seconds = fractionPart(x) * 60;
		String data = new DecimalFormat("##0.0").format(seconds);
		StringBuffer sb = new StringBuffer(10);
		if (latitude < 0) {
			sb.append("-").append(degrees).append("°").append(minutes).append("′").append(data).append("″").append("S");
		} else {
			sb.append(degrees).append("°").append(minutes).append("′").append(data).append("″").append("N");
		}
		return sb.toString();
	}

	/**
	 * 用度、分、秒表示法表示经度
	 */
	public static String convertLongitudeToSexagesimal(double longitude) {
		// Same steps as for latitude, with E or W as the hemisphere letter.
		int degrees = (int) Math.floor(Math.abs(longitude));
		double x = fractionPart(Math.abs(longitude)) * 60;
		int minutes = (int) Math.floor(x);
		double seconds = fractionPart(x) * 60;
		String data = new DecimalFormat("##0.0").format(seconds);
		StringBuffer sb = new StringBuffer(10);
		if (longitude < 0) {
			sb.append("-").append(degrees).append("°").append(minutes).append("′").append(data).append("″").append("W");
		} else {
			sb.append(degrees).append("°").append(minutes).append("′").append(data).append("″").append("E");
		}
		return sb.toString();
	}
}
