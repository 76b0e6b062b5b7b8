/*
 * Writes device information together with a map of user feedback into one report on a background
 * thread, then calls the listener given for that call with the output path. The report object is
 * local to the thread and is cleared before the callback, so nothing needs releasing afterwards.
 */
package com.chinamobile.ots.engine.auto.executor.deviceinfo;

import android.content.Context;

import java.util.Map;

/**
 * 在线程中把用户反馈信息（连同设备信息）写入csv
 */
public class IssueReportWriterCsv {

	/**
	 * 反馈信息写完后的回调
	 */
	public interface IssueReportListener {
		public void onIssueReport(String reportPath);
	}

	private Context context;
	private String reportOutputPath;
	private String languageCode;
	private Thread writerThread;

	public IssueReportWriterCsv(Context context, String reportOutputPath, String languageCode) {
		this.context = context;
		this.reportOutputPath = reportOutputPath;
		this.languageCode = languageCode;
	}

	public String getReportOutputPath() {
		return reportOutputPath;
	}

	public void writeCsvFile(final Map<String, String> issueMap, final IssueReportListener listener) {
		writerThread = new Thread() {
			@Override
			public void run() {
				try {
					DeviceReportInfo reportInfo = new DeviceReportInfo(context, reportOutputPath, languageCode);
					reportInfo.fillHeader(System.currentTimeMillis());
					// The thread holds the caller's map reference, so changes made to it after
					// writeCsvFile may still be seen here.
					reportInfo.flush(issueMap);
					reportInfo.clear();
					// Reached only if every step above succeeds; on an exception the listener is
					// never called.
					if (listener != null)
						listener.onIssueReport(reportOutputPath);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		writerThread.start();
	}

	public void waitForWriterThreadEnd(long wait_time) {
		if (writerThread != null) {
			try {
				// Returns after wait_time ms or when the writer ends, whichever comes first; an
				// interrupt ends the wait silently.
				writerThread.join(wait_time);
			} catch (InterruptedException e) {
			}
		}
	}
}
