/*
 * Mutable settings for one system monitor run, handed to the monitor thread. recordInterval copies
 * the static monitor_interval only when the object is created, so later changes to the static do
 * not reach existing objects.
 */
package com.chinamobile.ots.engine.auto.executor.sysmonitor;

/**
 * 系统监控配置
 */
public class SystemMonitorConf {
	/* 监控结果文件路径 */
	public String reportFilePath = "";
	/* 报告压缩包输出目录 */
	public String reportZipDirPath = "";
	/* 记录间隔(秒) */
	public int recordInterval = SystemMonitorExternalSettings.monitor_interval;
	/* 收集几次监控数据写一次文件 */
	public int writeReportInterval = 1;
	/* 数据保存时间 */
	public int dataStoreTime = 0;
	/* 监控项参数(json) */
	public String jsonParam = "";
	/**
	 * These four flags default to false, independent of the static flags in
	 * SystemMonitorExternalSettings, which default differently.
	 */
	public boolean isconsum = false;
	public boolean isdischarge = false;
	public boolean isvillage = false;
	public boolean isitemconsum = false;
	public String languageCode = "zh";
}
