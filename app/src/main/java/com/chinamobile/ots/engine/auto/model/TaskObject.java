/*
 * Bean for one remote task and the list of items it contains. The scalar settings have defaults:
 * interval, execorder and repeattimes start at 1, the other numbers at 0, and the strings empty.
 * Setters store values as given, with no range checks.
 */
package com.chinamobile.ots.engine.auto.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 远程任务（计划），来自任务包中的Task.json
 */
public class TaskObject {
	private long taskID = 0L;
	private String taskname = "";
	private int exectype = 0;
	private long exectime = 0L;
	private int resultType = 0;
	private int interval = 1;
	private int execorder = 1;
	private int repeattimes = 1;
	/**
	 * Kept apart from taskItemList; nothing here syncs this count with the list size, so the two
	 * can disagree.
	 */
	private int taskitemnum = 0;
	private int excuteid = 0;
	private int heartbeat = 0;
	private int heartbeatInterval = 0;
	private String filePath = "";
	private String reportPath = "";
	private String zipLogPath = "";

	/**
	 * Public and mutable, so callers add items directly; it starts empty, not null.
	 */
	public List<TaskItem> taskItemList = new ArrayList<TaskItem>();

	/**
	 * 任务中的一项（对应一个用例包）
	 */
	public class TaskItem {
		public long taskID;
		public int taskItemid;
		public String taskitemname;
		public String scriptitem;
		/**
		 * Stays null until assigned; nothing here checks that the file exists.
		 */
		public File scriptFile;
	}

	public long getTaskID() {
		return taskID;
	}

	public void setTaskID(long taskID) {
		this.taskID = taskID;
	}

	public String getTaskname() {
		return taskname;
	}

	public void setTaskname(String taskname) {
		this.taskname = taskname;
	}

	public int getExectype() {
		return exectype;
	}

	public void setExectype(int exectype) {
		this.exectype = exectype;
	}

	public long getExectime() {
		return exectime;
	}

	public void setExectime(long exectime) {
		this.exectime = exectime;
	}

	public int getResultType() {
		return resultType;
	}

	public void setResultType(int resultType) {
		this.resultType = resultType;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getExecorder() {
		return execorder;
	}

	public void setExecorder(int execorder) {
		this.execorder = execorder;
	}

	public int getRepeattimes() {
		return repeattimes;
	}

	public void setRepeattimes(int repeattimes) {
		this.repeattimes = repeattimes;
	}

	public int getTaskitemnum() {
		return taskitemnum;
	}

	public void setTaskitemnum(int taskitemnum) {
		this.taskitemnum = taskitemnum;
	}

	public int getExcuteid() {
		return excuteid;
	}

	public void setExcuteid(int excuteid) {
		this.excuteid = excuteid;
	}

	public int getHeartbeat() {
		return heartbeat;
	}

	public void setHeartbeat(int heartbeat) {
		this.heartbeat = heartbeat;
	}

	public int getHeartbeatInterval() {
		return heartbeatInterval;
	}

	public void setHeartbeatInterval(int heartbeatInterval) {
		this.heartbeatInterval = heartbeatInterval;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getReportPath() {
		return reportPath;
	}

	public void setReportPath(String reportPath) {
		this.reportPath = reportPath;
	}

	public String getZipLogPath() {
		return zipLogPath;
	}

	public void setZipLogPath(String zipLogPath) {
		this.zipLogPath = zipLogPath;
	}
}
