/*
 * Process-wide static defaults for system monitoring that any code can change. A new
 * SystemMonitorConf reads monitor_interval only at creation.
 */
package com.chinamobile.ots.engine.auto.executor.sysmonitor;

import java.util.ArrayList;
import java.util.List;

/**
 * 系统监控的外部设置
 */
public class SystemMonitorExternalSettings {
	/* 监控间隔(秒) */
	public static int monitor_interval = 10;
	public static boolean isconsum = true;
	public static boolean isdischarge = true;
	public static boolean isitemconsum = false;
	public static boolean isvillage = true;
	/* 需要监控消耗的应用列表 */
	public static List<SystemMonitorItem> monitor_parkage = new ArrayList<SystemMonitorItem>();
}
