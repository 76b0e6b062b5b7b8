/*
 * Four network-class labels; the 4G constant holds "LTE", so any comparison against it must expect
 * that text, not "4G".
 */
package com.evrerel.monitorlibrary.util;

/**
 * 监控库常量：网络代际名称与UtilsMethod返回值一致
 */
public class MyConstants {
	public static final String NETWORK_CLASS_WIFI = "WIFI";
	public static final String NETWORK_CLASS_2G = "2G";
	public static final String NETWORK_CLASS_3G = "3G";
	public static final String NETWORK_CLASS_4G = "LTE";
}
