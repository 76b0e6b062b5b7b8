/*
 * Quotes a single CSV field only when it needs quoting.
 */
package com.chinamobile.ots.util.common;

/**
 * CSV字段格式化
 */
public class CSVFormatUtil {

	/**
	 * 含逗号、引号或换行的字段用双引号括起，字段内的双引号写成两个
	 */
	public static String formatCommaAndQuoToken(String token) {
		if (token == null)
			return "";
		if (token.contains(",") || token.contains("\"") || token.contains("\n") || token.contains("\r")) {
			// Example: a"b,c becomes "a""b,c".
			return "\"" + token.replace("\"", "\"\"") + "\"";
		}
		return token;
	}
}
