/*
 * Declares the three string values an event log type can take: page, custom and HTML5.
 */
package com.chinamobile.ots.type;

public interface EventLogType
{
	/**
	 * 页面事件
	 */
	public static final String TYPE_PAGE = "TYPE_PAGE";
	/**
	 * 自定义事件
	 */
	public static final String TYPE_CUSTOM = "TYPE_CUSTOM";
	/**
	 * h5事件
	 */
	public static final String TYPE_HTML = "TYPE_HTML";
}
