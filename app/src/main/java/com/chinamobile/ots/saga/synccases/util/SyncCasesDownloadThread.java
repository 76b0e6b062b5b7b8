/*
 * Runs on its own thread to download every leaf case in the given lists, reporting to an
 * ISyncCaseListener as it goes. run first counts the leaves across all lists for onStart, then
 * flattens each list again, filters by target ids, builds each save path and downloads one archive
 * at a time. It ends with onFinish and the full paths that succeeded. setSyncFinish must be called
 * before start because onStart is called without a null check.
 */
package com.chinamobile.ots.saga.synccases.util;

import com.chinamobile.ots.saga.synccases.bean.SyncCaseBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 
 * 同步文件下载的主方法
 * 
 *
 */
public class SyncCasesDownloadThread extends Thread {

	/**
	 * 需要下载的远端用例Bean列表，和对应的该用例集合所保存的根路径
	 */
	private HashMap<List<SyncCaseBean>, String> path_beans;
	/**
	 * 需要下载的远端用例的编号列表
	 */
	private List<String> targetCaseIds;

	/**
	 * 用例下载完后的监听器，在下载完后会调用该监听器继续处理其他工作
	 */
	private ISyncCaseListener syncFinish;

	/**
	 * 是否按用例中的type进行目录保存
	 */
	private boolean isSaveByCategory = false;

	/**
	 * 
	 * @param path_beans
	 */
	public SyncCasesDownloadThread(HashMap<List<SyncCaseBean>, String> path_beans) {
		this.path_beans = path_beans;
	}

	/**
	 * 
	 * @param path_beans
	 * @param targetCaseIds
	 */
	public SyncCasesDownloadThread(HashMap<List<SyncCaseBean>, String> path_beans, List<String> targetCaseIds) {
		this.targetCaseIds = targetCaseIds;
		this.path_beans = path_beans;
	}

	private int getSize() {
		// Counts every leaf with an id without applying targetCaseIds, so the total given to
		// onStart and onFinish can exceed the number of onProgress calls.
		int size;
		Iterator<Map.Entry<List<SyncCaseBean>, String>> iter = path_beans.entrySet().iterator();
		List<SyncCaseBean> total = new ArrayList<SyncCaseBean>();
		while (iter.hasNext()) {
			Map.Entry<List<SyncCaseBean>, String> entry = iter.next();
			List<SyncCaseBean> list = entry.getKey();

			List<SyncCaseBean> avaialbeLevelCaseList = SyncCasesListPaser.parseCases(list);
			total.addAll(avaialbeLevelCaseList);
		}
		size = total.size();
		return size;
	}

	@Override
	public void run() {
		Iterator<Map.Entry<List<SyncCaseBean>, String>> iter = path_beans.entrySet().iterator();
		ArrayList<String> successList = new ArrayList<String>();

		int totalSize = getSize();
		syncFinish.onStart(totalSize);
		int index = 0;
		while (iter.hasNext()) {
			Map.Entry<List<SyncCaseBean>, String> entry = iter.next();
			String savePath = entry.getValue();
			List<SyncCaseBean> list = entry.getKey();

			List<SyncCaseBean> avaialbeLevelCaseList = SyncCasesListPaser.parseCases(list);
			for (int i = 0; i < avaialbeLevelCaseList.size(); i++) {
				SyncCaseBean singleCaseObject = avaialbeLevelCaseList.get(i);
				String name = singleCaseObject.getName();
				String id = singleCaseObject.getId();
				// A null target list downloads every leaf; otherwise only leaves whose id is
				// listed are handled and reported.
				if (targetCaseIds == null || targetCaseIds.contains(id)) {
					String url = singleCaseObject.getUrl();
					String saveName = SyncCasesDownloadUtil.getSaveNameByTaskID(id);
					String s;
					// Avoids a doubled separator: root "/sd/cases/" and id "T-12345" give
					// "/sd/cases/T-12345.zip", the same as root "/sd/cases".
					if (savePath.endsWith(File.separator)) {
						s = savePath + saveName;
					} else {
						s = savePath + File.separator + saveName;
					}
					// With category saving on, the flat path is replaced by one inside a folder
					// derived from the id.
					if (isSaveByCategory) {
						s = SyncCasesDownloadUtil.getSavePathByTaskID(savePath, id);
					}
					boolean result = false;
					// The save name must equal its own last path component; an id such as
					// "a/T-12345" gives "a/T-12345.zip" against "T-12345.zip", so nothing is
					// downloaded and the case is reported as failed.
					if (isPlainFileName(saveName)) {
						result = SyncCasesDownloadUtil.downloadSingleCase(url, s);
					}
					if (result) {
						successList.add(s);
					}
					if (this.syncFinish != null) {
						// index counts only the reported cases, starting at 1.
						syncFinish.onProgress(++index, name, id, s, result);
					}
				}
			}
		}

		if (this.syncFinish != null) {
			this.syncFinish.onFinish(totalSize, successList);
		}

	}

	public ISyncCaseListener getSyncFinish() {
		return syncFinish;
	}

	public void setSyncFinish(ISyncCaseListener syncFinish) {
		this.syncFinish = syncFinish;
	}

	public void setSaveByCategory(boolean isSaveByCategory) {
		this.isSaveByCategory = isSaveByCategory;
	}

	private static boolean isPlainFileName(String fileName) {
		return fileName != null && fileName.equals(new File(fileName).getName());
	}
}
