package com.chinamobile.ots.nativemethod;

import com.evrerel.ftp.dao.TaskDataCollector;
import com.chinamobile.ots.util.log.OTSLog;

// 由native层回调，把下载过程的信息写入TaskDataCollector
public class FtpDownloadCallback {

	/**
	 * Tag used for every log line written by this callback.
	 */
	private static final String TAG = "FtpDownloadCallback";

	/***
	 * 下载开始时，记录任务信息
	 * 
	 * @param totalsize 要下载的文件大小
	 * @param delay 连接到下载该文件的时延
	 * @param threadID 线程ID
	 * @param url 下载文件的url
	 * */
	public void start(String totalsize, String delay, String threadID, String url) {

		// The thread ID also serves as the task ID, and every later callback looks up the same
		// entry by that threadID.
		TaskDataCollector.getInstance().getTaskInfo(threadID).setTaskID(threadID);

		//取url中'@'之后的地址部分
		try {
			String addr = url.split("@")[1];
			TaskDataCollector.getInstance().getTaskInfo(threadID).setDownloadAddr(addr);
		} catch (Exception e) {
			OTSLog.e(TAG, "url格式不对:" + url, e);
		}

		TaskDataCollector.getInstance().getTaskInfo(threadID).setMethod("下载");
		try {
			TaskDataCollector.getInstance().getTaskInfo(threadID).setTotalsize(Long.parseLong(totalsize));
		} catch (NumberFormatException e) {
			OTSLog.e(TAG, "传递的totalsize转换失败:" + totalsize, e);
			// A null or non-numeric totalsize is recorded as 0 rather than left unset.
			TaskDataCollector.getInstance().getTaskInfo(threadID).setTotalsize(0L);
		}
	}

	/**
	 * 传递下载时产生的下载流量
	 * 
	 * @param flux 当前时刻产生的总流量
	 * @param threadID 当前的线程ID 
	 * @param url 当前下载的URL
	 */
	public void porgress(String flux, String threadID, String url) {
		// 汇总用的流量
		TaskDataCollector.getInstance().getTaskInfo("detail").setSumFlux(flux);
		// 单线程的流量
		TaskDataCollector.getInstance().getTaskInfo(threadID).setSumFlux(flux);

	}

	/**
	 * 下载结束，记录结果和下载文件的本地存放路径
	 * 
	 * @param success 下载结果
	 * @param savePath 文件的存储路径
	 * @param threadID 线程ID
	 * @param url 下载的文件URL
	 * */
	public void finish(String success, String savePath, String threadID, String url) {

		// The result is stored exactly as the string the native side passed; it is not parsed.
		TaskDataCollector.getInstance().getTaskInfo(threadID).setResult(success);
		TaskDataCollector.getInstance().getTaskInfo(threadID).setSavePath(savePath);
	}

}
