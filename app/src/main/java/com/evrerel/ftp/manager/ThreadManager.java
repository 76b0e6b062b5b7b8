/*
 * Runs one FTP test. startTasks clears the native stop flag and the shared task records, stamps
 * the start time in FtpReportManager, and starts one thread per configured thread count, each
 * calling the native download or upload. A shared count of running threads goes down as each
 * thread finishes, and the last one stamps the end time. forceStop asks the native side to abort
 * the transfers, and isTermination reports whether every thread has exited.
 */
package com.evrerel.ftp.manager;

import android.net.Uri;

import com.chinamobile.ots.util.log.OTSLog;
import com.evrerel.ftp.dao.TaskDataCollector;
import com.evrerel.ftp.domain.FtpConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 按配置的线程数启动FTP传输线程。传输由native库 LibcurlTest 完成（由 MainActivity 加载），
 * 过程信息经 com.chinamobile.ots.nativemethod.FtpDownloadCallback 写入 TaskDataCollector
 */
public class ThreadManager {

	private static final String TAG = "ThreadManager";

	private FtpReportManager reportManager;
	private final List<Thread> threads = new ArrayList<Thread>();
	/**
	 * Guarded by this object's lock; it is set before any thread starts, so a thread that ends
	 * early cannot bring it to zero too soon.
	 */
	private int runningCount;

	/** 下载 url 到 savePath，返回 libcurl 的结果码 */
	private static native int ftpDownload(String url, String savePath, String threadID);

	/** 上传 localPath 到 url，返回 libcurl 的结果码 */
	private static native int ftpUpload(String url, String localPath, String threadID);

	/** 中止所有正在进行的传输 */
	private static native void ftpStop();

	/** 清除中止标记 */
	private static native void ftpReset();

	public ThreadManager(FtpReportManager reportManager) {
		this.reportManager = reportManager;
	}

	public synchronized void startTasks(final FtpConfiguration cfg) {
		// Clears the stop flag first, so a stop from an earlier run does not abort the new
		// transfers at once.
		ftpReset();
		TaskDataCollector.getInstance().release();
		threads.clear();
		if (!cfg.isUpload()) {
			// Only a download needs the data folder; the result of mkdirs is not checked.
			new File(cfg.getDataPath()).mkdirs();
		}
		reportManager.setStartTime(System.currentTimeMillis());
		reportManager.setEndTime(0);
		runningCount = cfg.getThreadNum();
		for (int i = 1; i <= cfg.getThreadNum(); i++) {
			final String threadID = String.valueOf(i);
			threads.add(new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						transfer(cfg, threadID);
					} finally {
						// Runs even if transfer throws, so the count still reaches zero and the
						// end time is set.
						onThreadEnd();
					}
				}
			}, "ftp-" + threadID));
		}
		// All threads are built before any starts, and this method holds the lock, so
		// isTermination never sees a partly filled list.
		for (Thread thread : threads) {
			thread.start();
		}
	}

	/**
	 * Takes no lock and does not wait for the threads to exit; use isTermination to learn when
	 * they have.
	 */
	public void forceStop() {
		ftpStop();
	}

	/**
	 * @return 所有传输线程是否都已结束
	 */
	public synchronized boolean isTermination() {
		// An empty list counts as terminated, as before the first start or after release.
		for (Thread thread : threads) {
			if (thread.isAlive()) {
				return false;
			}
		}
		return true;
	}

	public synchronized void release() {
		// Stops the transfers and drops the thread references without waiting for the threads to
		// end.
		forceStop();
		threads.clear();
	}

	private void transfer(FtpConfiguration cfg, String threadID) {
		String remotePath = cfg.getRemotePath();
		// Adds a leading slash, so "dir/a.bin" becomes "/dir/a.bin" and fileName is "a.bin".
		if (!remotePath.startsWith("/")) {
			remotePath = "/" + remotePath;
		}
		String fileName = remotePath.substring(remotePath.lastIndexOf("/") + 1);
		int code;
		if (cfg.isUpload()) {
			// 每个线程上传到各自的文件：<目录>/<线程ID>_<文件名>
			String target = remotePath.substring(0, remotePath.lastIndexOf("/") + 1) + threadID + "_" + fileName;
			// With remotePath "/dir/a.bin", thread 2 uploads to "/dir/2_a.bin".
			code = ftpUpload(buildUrl(cfg, target), cfg.getUploadFilePath(), threadID);
			// 回调只有下载一种（start 记为"下载"），上传在这里改记
			TaskDataCollector.getInstance().getTaskInfo(threadID).setMethod("上传");
		} else {
			// Each thread saves its own copy, for example dataPath + "/2_a.bin" for thread 2, so
			// threads never write to the same file.
			String savePath = cfg.getDataPath() + File.separator + threadID + "_" + fileName;
			code = ftpDownload(buildUrl(cfg, remotePath), savePath, threadID);
		}
		OTSLog.d(TAG, "thread " + threadID + " end, curl code: " + code);
	}

	/**
	 * User name and password are percent-encoded so characters such as '@' or ':' do not break the
	 * URL ("a@b" becomes "a%40b"); the IP and port are inserted as they are.
	 */
	private String buildUrl(FtpConfiguration cfg, String path) {
		return "ftp://" + Uri.encode(cfg.getUserName()) + ":" + Uri.encode(cfg.getPassword()) + "@"
				+ cfg.getServerIP() + ":" + cfg.getServerPort() + path;
	}

	private synchronized void onThreadEnd() {
		// With 3 threads the count goes 3→2→1→0, and only the third thread to finish sets the end
		// time.
		runningCount--;
		if (runningCount == 0) {
			reportManager.setEndTime(System.currentTimeMillis());
		}
	}
}
