/*
 * One static test, true for null or a zero-length string.
 */
package com.talrorel.school.add.xxt.jar;

public class StringUtils {
	/**
	 * null或空串
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
