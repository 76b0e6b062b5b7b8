package com.chinamobile.ots.util.common;

import android.content.Context;
import android.text.format.Formatter;

/**
 * 文件大小格式化
 */
public class FileSizeFormatter {

	public static String formatFileSize(Context context, long size) {
		return Formatter.formatFileSize(context, size);
	}
}
