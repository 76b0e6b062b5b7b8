/*
 * Facade over one monitor thread that is built from the configuration at construction; start,
 * report path updates and stop are forwarded to it.
 */
package com.chinamobile.ots.engine.auto.executor.sysmonitor;

import android.content.Context;

/**
 * 系统监控执行对象，包装SystemMonitorExecuteThread
 */
public class SystemMonitorExecutor {
	private SystemMonitorConf monitorConfiguration;
	private SystemMonitorExecuteThread monitorThread;

	public SystemMonitorExecutor(Context context, SystemMonitorConf monitorConfiguration) {
		this.monitorConfiguration = monitorConfiguration;
		monitorThread = new SystemMonitorExecuteThread(context, monitorConfiguration);
	}

	/**
	 * Same as the two-argument form, but also passes monitorTypeID on to the thread.
	 */
	public SystemMonitorExecutor(Context context, SystemMonitorConf monitorConfiguration, String monitorTypeID) {
		this.monitorConfiguration = monitorConfiguration;
		monitorThread = new SystemMonitorExecuteThread(context, monitorConfiguration, monitorTypeID);
	}

	public SystemMonitorConf getMonitorConfiguration() {
		return monitorConfiguration;
	}

	public void updateMonitorReportFilePath(String reportFilePath) {
		monitorThread.updateMonitorReportFilePathConfiguration(reportFilePath);
	}

	public void startMonitorThread() {
		monitorThread.startMonitor();
	}

	/**
	 * 停止监控，最多等待5秒监控结束后清理
	 */
	public void stopMonitorThread() {
		// The stop request comes first, then this blocks up to 5000 ms; control returns after that
		// even if the monitor is still running.
		monitorThread.stopMonitor();
		monitorThread.waitForMonitorEnd(5000);
	}
}
