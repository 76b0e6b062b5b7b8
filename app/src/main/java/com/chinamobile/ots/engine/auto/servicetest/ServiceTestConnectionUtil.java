/*
 * Writes the three CSV reports of a service test run by an app embedding the SDK: device
 * information, user feedback and system monitoring, all in reportPath under one naming scheme.
 * Each do* method builds a path, then creates and starts the matching writer or executor. It keeps
 * that object in a field so the paired getter can return the output path, which is "" before any
 * start. stopAll ends all three: it waits for the device-info and feedback writers and stops the
 * monitor thread.
 */
package com.chinamobile.ots.engine.auto.servicetest;

import android.content.Context;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.engine.auto.executor.deviceinfo.DevicewriteCsv;
import com.chinamobile.ots.engine.auto.executor.deviceinfo.IssueReportWriterCsv;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorConf;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorExecutor;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorExternalSettings;
import com.chinamobile.ots.util.common.DateFormater;

import java.io.File;
import java.util.Map;

/**
 * 业务测试（SDK接入方）的设备信息、感知反馈和监控报告
 * 报告名: 00000000_能力代码.000_0-时间.类型.csv
 */
public class ServiceTestConnectionUtil {
	private Context context;
	private String reportPath;
	private String time;
	private String capacityCode;

	private DevicewriteCsv deviceInfoWriter;
	private IssueReportWriterCsv issueReportWriter;
	private SystemMonitorExecutor monitorExecutor;
	private String monitorReportPath = "";

	public ServiceTestConnectionUtil(Context context, String reportPath, String time, String capacityCode) {
		this.context = context;
		this.reportPath = reportPath;
		this.time = time;
		this.capacityCode = capacityCode;
	}

	private String getReportFilePath(String code, String reportTime, String type) {
		// Example: reportPath "/sd/rep", code "ABC", reportTime "T1" and type "monitor" give
		// "/sd/rep/00000000_ABC.000_0-T1.monitor.csv" with a "/" separator. The 00000000 and 000_0
		// parts never vary.
		return reportPath + File.separator + "00000000" + "_" + code + ".000_" + 0 + "-" + reportTime + "." + type + ".csv";
	}

	public void doDeviceInfo(String language, DevicewriteCsv.DeviceInfoWriterListener listener) {
		// Uses the time given to the constructor, so repeated calls write to the same device-info
		// path. Feedback and monitor reports take the current time instead.
		deviceInfoWriter = new DevicewriteCsv(context, getReportFilePath(capacityCode, time, "deviceinfo"), language);
		deviceInfoWriter.setDeviceInfoWriterListener(listener);
		deviceInfoWriter.writeCsvFile();
	}

	public String getDeviceInfoReportPath() {
		return deviceInfoWriter == null ? "" : deviceInfoWriter.getReportOutputPath();
	}

	public void stopDeviceInfo() {
		if (deviceInfoWriter != null) {
			// Waits up to 10000 for the writer thread before clear(). The field stays set, so
			// getDeviceInfoReportPath still asks this writer.
			deviceInfoWriter.waitForWriterThreadEnd(10000);
			deviceInfoWriter.clear();
		}
	}

	/**
	 * 每次反馈一个新报告，时间取当前时间
	 */
	public void doIssueReportInfo(String language, Map<String, String> issueMap, IssueReportWriterCsv.IssueReportListener listener) {
		// Each call replaces the field, so getIssueReportPath and stopAll see only the most recent
		// feedback writer.
		issueReportWriter = new IssueReportWriterCsv(context,
				getReportFilePath(capacityCode, DateFormater.format4(System.currentTimeMillis()), "feedback"), language);
		issueReportWriter.writeCsvFile(issueMap, listener);
	}

	public String getIssueReportPath() {
		return issueReportWriter == null ? "" : issueReportWriter.getReportOutputPath();
	}

	public void doMonitor(String language, String code) {
		SystemMonitorConf monitorConfiguration = new SystemMonitorConf();
		// Names the report with the code argument, not capacityCode. The path stays readable after
		// stopMonitor, which does not reset it.
		monitorReportPath = getReportFilePath(code, DateFormater.format4(System.currentTimeMillis()), "monitor");
		monitorConfiguration.reportFilePath = monitorReportPath;
		monitorConfiguration.reportZipDirPath = OTSDirManager.getFullPath(OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL) + File.separator;
		monitorConfiguration.recordInterval = SystemMonitorExternalSettings.monitor_interval;
		monitorConfiguration.writeReportInterval = 2;
		monitorConfiguration.isconsum = true;
		monitorConfiguration.isdischarge = true;
		monitorConfiguration.isvillage = true;
		monitorConfiguration.languageCode = language;
		monitorExecutor = new SystemMonitorExecutor(context, monitorConfiguration, code);
		monitorExecutor.startMonitorThread();
	}

	public void stopMonitor() {
		if (monitorExecutor != null) {
			monitorExecutor.stopMonitorThread();
			// Cleared so that a repeated stopMonitor or stopAll does nothing.
			monitorExecutor = null;
		}
	}

	public String getMonitorReportPath() {
		return monitorReportPath;
	}

	public void stopAll() {
		stopDeviceInfo();
		if (issueReportWriter != null)
			issueReportWriter.waitForWriterThreadEnd(10000);
		stopMonitor();
	}
}
