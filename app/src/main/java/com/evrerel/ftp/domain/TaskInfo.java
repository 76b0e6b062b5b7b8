/*
 * Transfer record for one thread, or for the aggregate entry keyed "detail", whose byte count
 * grows as progress is reported. Only the flux accessors are synchronized, since flux is added to
 * during transfers while report code reads it.
 */
package com.evrerel.ftp.domain;

/**
 * 一个传输线程（或汇总项 "detail"）的任务信息，由 FtpDownloadCallback 填写
 */
public class TaskInfo {

	private String taskID;
	private String downloadAddr;
	private String method;
	/**
	 * File size in bytes; shown as the denominator of "transferred/total" in the UI line.
	 */
	private long totalsize;
	private long sumFlux;
	/**
	 * Null while the thread is running; the summary counts "success" as success and any other
	 * non-null text as failure.
	 */
	private String result;
	private String savePath;

	public String getTaskID() {
		return taskID;
	}

	public void setTaskID(String taskID) {
		this.taskID = taskID;
	}

	public String getDownloadAddr() {
		return downloadAddr;
	}

	public void setDownloadAddr(String downloadAddr) {
		this.downloadAddr = downloadAddr;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public long getTotalsize() {
		return totalsize;
	}

	public void setTotalsize(long totalsize) {
		this.totalsize = totalsize;
	}

	public synchronized long getSumFlux() {
		return sumFlux;
	}

	/**
	 * native层每次传来的是自上次回调以来新产生的流量，这里累加成总流量
	 * 
	 * @param flux 新产生的流量（字节）
	 */
	public synchronized void setSumFlux(String flux) {
		try {
			// Each call adds a delta, so "100" then "250" give 350; a null or non-numeric string
			// throws NumberFormatException and is skipped.
			sumFlux += Long.parseLong(flux);
		} catch (NumberFormatException e) {
			// 非数字的流量不计入
		}
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getSavePath() {
		return savePath;
	}

	public void setSavePath(String savePath) {
		this.savePath = savePath;
	}
}
