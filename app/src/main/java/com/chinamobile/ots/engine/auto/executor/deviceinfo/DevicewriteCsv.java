/*
 * Collects device information on a background thread, writes it as a report to the path given at
 * construction, then passes that path to an optional listener. Call setDeviceInfoWriterListener
 * before writeCsvFile so the thread sees the listener. waitForWriterThreadEnd blocks on the
 * thread, and clear releases the report object and the listener once writing is done.
 */
package com.chinamobile.ots.engine.auto.executor.deviceinfo;

import android.content.Context;

/**
 * 在线程中采集设备信息并写入csv
 */
public class DevicewriteCsv {

	/**
	 * 设备信息写完后的回调
	 */
	public interface DeviceInfoWriterListener {
		public void onDeviceInfoWrite(String reportPath);
	}

	private Context context;
	private String reportOutputPath;
	private String languageCode;
	private DeviceReportInfo reportInfo;
	/**
	 * Holds the most recently started writer, so waitForWriterThreadEnd joins only that one.
	 */
	private Thread writerThread;
	private DeviceInfoWriterListener listener;

	public DevicewriteCsv(Context context, String reportOutputPath, String languageCode) {
		this.context = context;
		this.reportOutputPath = reportOutputPath;
		this.languageCode = languageCode;
	}

	public String getReportOutputPath() {
		return reportOutputPath;
	}

	public void setDeviceInfoWriterListener(DeviceInfoWriterListener listener) {
		this.listener = listener;
	}

	/**
	 * 开启线程写设备信息，写完回调监听
	 */
	public void writeCsvFile() {
		writerThread = new Thread() {
			@Override
			public void run() {
				try {
					// Kept in a field so clear can release it later; it stays null until this
					// thread gets here.
					reportInfo = new DeviceReportInfo(context, reportOutputPath, languageCode);
					reportInfo.fillHeader(System.currentTimeMillis());
					reportInfo.flush();
					// Runs on the writer thread, not the caller's, and is skipped if any step
					// above throws.
					if (listener != null)
						listener.onDeviceInfoWrite(reportOutputPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		writerThread.start();
	}

	/**
	 * 等待写线程结束，最多等待wait_time毫秒
	 */
	public void waitForWriterThreadEnd(long wait_time) {
		if (writerThread != null) {
			try {
				// A wait of 0 blocks until the thread ends; an interrupt just ends the wait early.
				writerThread.join(wait_time);
			} catch (InterruptedException e) {
			}
		}
	}

	public void clear() {
		if (reportInfo != null) {
			reportInfo.clear();
			reportInfo = null;
		}
		listener = null;
	}
}
