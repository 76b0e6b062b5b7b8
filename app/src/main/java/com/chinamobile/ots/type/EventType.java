package com.chinamobile.ots.type;

/**
 * 事件类型定义
 *
 */

public interface EventType
{
	/**
	 * APP启动
	 */
	public static final String APP_START = "APP_START";
	/**
	 * APP结束
	 */
	public static final String APP_END = "APP_END";
	/**
	 * 页面创建
	 */
	public static final String PAGE_CREATE = "PAGE_CREATE";
	/**
	 * 页面开始
	 */
	public static final String PAGE_START = "PAGE_START";
	/**
	 * 页面重新开始
	 */
	public static final String PAGE_RESTART = "PAGE_RESTART";
	/**
	 * 页面恢复(显示)
	 */
	public static final String PAGE_RESUME = "PAGE_RESUME";
	/**
	 * 页面暂停(停留)
	 */
	public static final String PAGE_PAUSE = "PAGE_PAUSE";
	/**
	 * 页面停止(关闭)
	 */
	public static final String PAGE_STOP = "PAGE_STOP";
	/**
	 * 页面销毁
	 */
	public static final String PAGE_DESTROY = "PAGE_DESTROY";
	/**
	 * 页面依附前事件
	 */
	public static final String PAGE_ATTACH = "PAGE_ATTACH";
	/**
	 * 页面依附后事件
	 */
	public static final String PAGE_DETACH = "PAGE_DETACH";
	/**
	 * 页面创建View
	 */
	public static final String PAGE_CREATE_VIEW = "PAGE_CREATE_VIEW";
	/**
	 * 页面ActivityCreated
	 */
	public static final String PAGE_ACTIVITY_CREATED = "PAGE_ACTIVITY_CREATED";
	/**
	 * 页面NewIntent
	 */
	public static final String PAGE_NEW_INTENT = "PAGE_NEW_INTENT";
}
