package com.chinamobile.ots.saga.downloadtask;

import java.util.ArrayList;
import java.util.List;

/**
 * DownloadTaskManager calls these from its worker thread: onPreDownload at most once,
 * onDownloading once per new task, then onDownloadFinish once.
 */
public interface IDownloadTaskListener {

	/**
	 * 下载前回调
	 * @param taskCount
	 */
	public void onPreDownload(int taskCount);
	
	/**
	 * 下载中回调
	 * @param taskID
	 * @param taskCountIndex
	 * @param taskFilePaths
	 * @param isDownloadSuccess
	 */
	public void onDownloading(String taskID, int taskCountIndex, List<String> taskFilePaths, boolean isDownloadSuccess);
	
	
	/**
	 * 下载完成的回调
	 * @param downloadTaskList
	 * @param downloadTaskFailList
	 */
	public void onDownloadFinish(ArrayList<String> downloadTaskList, ArrayList<String> downloadTaskFailList);
}
