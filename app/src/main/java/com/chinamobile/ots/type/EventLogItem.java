/*
 * Holds the string keys used to label event log records: the event name, tag and log type at the
 * top level, plus nested holders for page-switch and custom event keys.
 */
package com.chinamobile.ots.type;

public class EventLogItem
{
	/**
	 * 事件名称
	 */
	public static final String EVENT_NAME = "EVENT_NAME";
	/**
	 * 事件标签
	 */
	public static final String EVENT_TAG =  "EVENT_TAG";
	/**
	 * 事件类型
	 */
	public static final String EVENT_LOG_TYPE = "EVENT_LOG_TYPE";
	
	/**
	 * Keys that only page-switch events carry: the switch type and the names of the previous and
	 * parent pages.
	 */
	public class PageItem
	{
		/**
		 * 页面切换事件
		 */
		public static final String PAGE_EVENT_TYPE = "PAGE_EVENT_TYPE";
		/**
		 * 前页面名称
		 */
		public static final String PRE_PAGE_NAME = "PRE_PAGE_NAME";
		/**
		 * 父级页面名称
		 */
		public static final String PARENT_PAGE_NAME = "PARENT_PAGE_NAME";
	}
	
	public class CustomItem
	{
		/**
		 * 自定义事件
		 */
		public static final String CUSTOM_EVENT_TYPE = "CUSTOM_EVENT_TYPE";
	}
}
