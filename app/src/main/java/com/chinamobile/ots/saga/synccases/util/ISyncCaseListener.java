package com.chinamobile.ots.saga.synccases.util;

import java.util.ArrayList;

/**
 * Called from SyncCasesDownloadThread on that thread. onStart comes once, then one onProgress per
 * targeted case with index starting at 1, then onFinish once.
 */
public interface ISyncCaseListener {

	/**
	 * 同步开始的事件
	 * 
	 * @param totalSize
	 *            需要下载到结果集
	 */
	abstract public void onStart(int totalSize);

	/**
	 * 单个用例下载完成
	 * 
	 * @param index
	 *            当前执行下载到结果
	 * @param caseName
	 *            所执行的用例名称
	 * @param caseID
	 *            所执行的用例编号
	 * @param casePath
	 *            该用例保存的全路径
	 * @param success
	 *            成功或失败的结果标志 true：成功 false ： 失败
	 */
	abstract public void onProgress(int index, String caseName, String caseID, String casePath, boolean success);

	/**
	 * 同步结束的事件
	 * 
	 * @param totalSize
	 *            所有需要执行的用例数
	 * @param successCasePath
	 *            成功保存到路径的列表
	 */
	abstract public void onFinish(int totalSize, ArrayList<String> successCasePath);
}
