/*
 * Facade over one capture thread that is built from the configuration at construction; start, path
 * updates and stop are all forwarded to it.
 */
package com.chinamobile.ots.engine.auto.executor.pcap;

import android.content.Context;

/**
 * 抓包执行对象，包装PcapExecuteThread
 */
public class PcapExecuteObject {
	private PcapConfiguration pcapConfiguration;
	private PcapExecuteThread pcapThread;

	public PcapExecuteObject(Context context, PcapConfiguration pcapConfiguration) {
		this.pcapConfiguration = pcapConfiguration;
		pcapThread = new PcapExecuteThread(context, pcapConfiguration);
	}

	public PcapConfiguration getPcapConfiguration() {
		return pcapConfiguration;
	}

	public void updatePcapReportFilePath(String detailReport, String abstractReport) {
		pcapThread.updatePcapReportFilePathConfiguration(detailReport, abstractReport);
	}

	public void startPcapThread() {
		pcapThread.startPcap();
	}

	/**
	 * 停止抓包，最多等待5秒抓包结束后清理
	 */
	public void stopPcapThread() {
		// The stop request comes first, then this blocks up to 5000 ms; cleanup runs after the
		// wait even if capture has not yet ended.
		pcapThread.stopPcap();
		pcapThread.waitForPcapEnd(5000);
		pcapThread.clear4Pcap();
	}
}
