/*
 * Holds the settings for one FTP test run: the report and data paths from the Bundle, and the
 * server, credentials, remote path, upload file name and thread count from the parameter file.
 * complete() checks that the fields the chosen direction needs are present. getUploadFilePath()
 * joins the upload file name onto the parameter file's directory. The type is compared
 * case-insensitively against the two constants, so any other value, or null, leaves the
 * configuration incomplete.
 */
package com.evrerel.ftp.domain;

import android.text.TextUtils;

import java.io.File;

/**
 * FTP测试配置：来自 Bundle 的路径，以及参数文件（CaseFTPUPLOAD.json / CaseFTPDOWNLOAD.json）中的服务器与文件
 */
public class FtpConfiguration {

	/**
	 * The type string is matched with equalsIgnoreCase, so "Download" or "UPLOAD" from the
	 * parameter file is accepted.
	 */
	public static final String TYPE_DOWNLOAD = "download";
	public static final String TYPE_UPLOAD = "upload";

	/** 汇总报告路径 taskItemOutputPath */
	private String summaryPath;
	/** 下载文件的存放目录 taskItemDataPath */
	private String dataPath;
	/** 参数文件所在目录，上传文件相对于它 */
	private String taskDir;

	private String type;
	private String serverIP;
	/**
	 * Kept as text and inserted into the transfer URL unchanged.
	 */
	private String serverPort;
	private String userName;
	private String password;
	/** 服务器上的文件路径（下载的文件，或上传的目标） */
	private String remotePath;
	/** 要上传的本地文件名 */
	private String uploadFile;
	/**
	 * Number of parallel transfer threads; complete() rejects anything below 1.
	 */
	private int threadNum;

	/**
	 * @return 参数是否齐全
	 */
	public boolean complete() {
		// These checks apply to both directions; for example threadNum 0 fails here before the
		// type is looked at.
		if (TextUtils.isEmpty(serverIP) || TextUtils.isEmpty(remotePath) || threadNum < 1) {
			return false;
		}
		// A download needs a folder to save into, while an upload needs a local file name; neither
		// needs the other's field.
		if (TYPE_DOWNLOAD.equalsIgnoreCase(type)) {
			return !TextUtils.isEmpty(dataPath);
		}
		if (TYPE_UPLOAD.equalsIgnoreCase(type)) {
			return !TextUtils.isEmpty(uploadFile);
		}
		// Reached for a null, empty or unrecognised type, because equalsIgnoreCase returns false
		// for all of them.
		return false;
	}

	/**
	 * False for a null or unknown type as well as for "download".
	 */
	public boolean isUpload() {
		return TYPE_UPLOAD.equalsIgnoreCase(type);
	}

	/**
	 * @return 上传文件的本地路径（在参数文件所在目录下）
	 */
	public String getUploadFilePath() {
		// With no task directory the bare file name is returned; otherwise, for example, taskDir
		// "/sdcard/ftp/task" and uploadFile "a.bin" give "/sdcard/ftp/task/a.bin".
		if (TextUtils.isEmpty(taskDir)) {
			return uploadFile;
		}
		return taskDir + File.separator + uploadFile;
	}

	public String getSummaryPath() {
		return summaryPath;
	}

	public void setSummaryPath(String summaryPath) {
		this.summaryPath = summaryPath;
	}

	public String getDataPath() {
		return dataPath;
	}

	public void setDataPath(String dataPath) {
		this.dataPath = dataPath;
	}

	public void setTaskDir(String taskDir) {
		this.taskDir = taskDir;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getServerIP() {
		return serverIP;
	}

	public void setServerIP(String serverIP) {
		this.serverIP = serverIP;
	}

	public String getServerPort() {
		return serverPort;
	}

	public void setServerPort(String serverPort) {
		this.serverPort = serverPort;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getRemotePath() {
		return remotePath;
	}

	public void setRemotePath(String remotePath) {
		this.remotePath = remotePath;
	}

	public void setUploadFile(String uploadFile) {
		this.uploadFile = uploadFile;
	}

	public int getThreadNum() {
		return threadNum;
	}

	public void setThreadNum(int threadNum) {
		this.threadNum = threadNum;
	}
}
