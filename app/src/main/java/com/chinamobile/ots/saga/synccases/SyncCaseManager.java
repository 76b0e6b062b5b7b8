/*
 * Fetches a case list from a remote sync URL and downloads the listed case archives in the
 * background. createSyncCaseUrl builds the request URL. doSyncCase sends an asynchronous GET; on
 * success the XML body is parsed into a case tree, grouped by type under the save path, and handed
 * to a SyncCasesDownloadThread. Download events go to the listener set by setListener, or to this
 * object when none is set, and its own handlers only log the final counts. The save path and
 * target ids are read from fields when the response arrives, not when the request is sent.
 */
package com.chinamobile.ots.saga.synccases;

import com.chinamobile.ots.saga.synccases.bean.SyncCaseBean;
import com.chinamobile.ots.saga.synccases.bean.SyncConfBean;
import com.chinamobile.ots.saga.synccases.util.ISyncCaseListener;
import com.chinamobile.ots.saga.synccases.util.SyncCaseXMLParser;
import com.chinamobile.ots.saga.synccases.util.SyncCasesDownloadThread;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.http.AsyncHttpResponseHandler;
import com.chinamobile.ots.util.http.manager.OTSHttpClientManager;
import com.chinamobile.ots.util.log.OTSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;

public class SyncCaseManager implements ISyncCaseListener {

	private ISyncCaseListener listener;

	/**
	 * Ids to download, passed unchanged to the download thread; null there means every leaf case
	 * is downloaded.
	 */
	private List<String> targetCaseIDs;

	private String appID = "";

	/**
	 * Written by doSyncCase and read by dispatchCaseBean inside the response callback, so a second
	 * doSyncCase before the first response arrives changes the folder used for both.
	 */
	private String savePath = "";

	public List<String> getTargetCaseIDs() {
		return targetCaseIDs;
	}

	public void setTargetCaseIDs(List<String> targetCaseIDs) {
		this.targetCaseIDs = targetCaseIDs;
	}

	public void setListener(ISyncCaseListener listener) {
		this.listener = listener;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	/**
	 * 生成同步用例的URL
	 */
	public String createSyncCaseUrl() {
		// Builds the request from fixed user, password and id-selection values plus this manager's
		// appID; SyncConfBean falls back to the tool's own package name when appID is empty.
		SyncConfBean bean = new SyncConfBean();
		bean.setIds("all");
		bean.setUser("admin");
		bean.setPwd("password");
		bean.setAppID(appID);
		bean.setRemoteServer(SagaUrl.SyncCasesUrl.SYNCCASE);
		return bean.toString();
	}

	/**
	 * 执行同步操作
	 */
	public void doSyncCase(final String url, final String caseSavePath) {
		doSyncCase(url, caseSavePath, null);
	}

	/**
	 * 执行同步操作
	 */
	public void doSyncCase(final String url, final String caseSavePath, final SyncCaseGetListener scgListener) {
		savePath = caseSavePath;
		OTSHttpClientManager.getAsyncHttpClient().get(url, new AsyncHttpResponseHandler() {
			// 重写AsyncHttpResponseHandler的该方法将HttpResponse返回进行处理
			@Override
			protected void sendResponseMessage(HttpResponse response) {
				int responseCode = response.getStatusLine().getStatusCode();
				OTSLog.d("", "111--SyncCaseUtil-responseCode-->" + responseCode);
				super.sendResponseMessage(response);
			}

			@Override
			public void onSuccess(String content) {
				String result = content;
				OTSLog.d("", "111--SyncCaseUtil-onSuccess-response-->" + result);
				// A parse failure yields null, which dispatchCaseBean turns into an empty map; the
				// download thread still starts and reports a total of 0, and scgListener.onSuccess
				// is still called.
				List<SyncCaseBean> beans = parseXML2CaseBean(result);
				HashMap<List<SyncCaseBean>, String> path_bean = dispatchCaseBean(beans);
				doDownloadCaseBean(path_bean);
				// scgListener hears of success once the download thread has been started, not
				// after the downloads finish.
				if (scgListener != null) {
					scgListener.onSuccess();
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				String result = "failure: " + error.getMessage() + ", content: " + content;
				OTSLog.e("", "111--SyncCaseUtil-onFailure-response-->" + result);
				if (scgListener != null) {
					scgListener.onFailure(result);
				}
			}

		});

	}

	@Override
	public void onStart(int totalSize) {

	}

	@Override
	public void onProgress(int index, String caseName, String caseID, String casePath, boolean success) {

	}

	@Override
	public void onFinish(int totalSize, ArrayList<String> successCasePath) {
		// Reached only when no external listener was set; logs the number of saved paths against
		// the leaf count.
		OTSLog.e("", "111--SyncCaseUtil-onFinish--success->" + successCasePath.size() + "--total-->" + totalSize);
	}

	/**
	 * 将XML解析成对象
	 * 
	 * @param content
	 *            ， xml内容
	 * @return 获取的用例对象列表
	 */
	protected List<SyncCaseBean> parseXML2CaseBean(String content) {
		SyncCaseXMLParser parser = new SyncCaseXMLParser();
		List<SyncCaseBean> xml2Cases = null;
		// Any parse exception is printed and swallowed, so callers get null rather than an
		// exception.
		try {
			xml2Cases = parser.doParse(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return xml2Cases;

	}

	/**
	 * 分类
	 * 
	 * @param xml2Cases
	 *            ， 获取的用例对象列表
	 * @return 需要下载的用例信息列表
	 */
	private HashMap<List<SyncCaseBean>, String> dispatchCaseBean(List<SyncCaseBean> xml2Cases) {
		HashMap<List<SyncCaseBean>, String> path_beans = new HashMap<List<SyncCaseBean>, String>();
		if (xml2Cases != null && xml2Cases.size() > 0) {
			ArrayList<SyncCaseBean> caselistForTypeOne = new ArrayList<SyncCaseBean>();
			ArrayList<SyncCaseBean> caseListForTypeZero = new ArrayList<SyncCaseBean>();
			for (SyncCaseBean remoteCaseBean : xml2Cases) {
				// Types "0" and "2" share one list and every other value goes to the other;
				// getType is non-null for parser-built beans because the parser defaults a missing
				// type to "0".
				if (remoteCaseBean.getType().equals("0") || remoteCaseBean.getType().equals("2")) {
					caseListForTypeZero.add(remoteCaseBean);
				} else {
					caselistForTypeOne.add(remoteCaseBean);
				}
			}
			// Both lists become keys with the same folder. HashMap iteration order is unspecified,
			// so the download order between the two groups is not fixed. Empty or null input
			// returns an empty map rather than null.
			path_beans.put(caseListForTypeZero, savePath);
			path_beans.put(caselistForTypeOne, savePath);
			return path_beans;
		} else {
			return path_beans;
		}

	}

	/**
	 * 执行下载用例
	 * 
	 * @param path_bean
	 *            ， 需要下载的用例信息列表
	 */
	private void doDownloadCaseBean(HashMap<List<SyncCaseBean>, String> path_bean) {

		SyncCasesDownloadThread downloadTask = new SyncCasesDownloadThread(path_bean, targetCaseIDs);
		// An external listener replaces this object's callbacks entirely; either way the thread
		// gets a listener before start, which it needs because it calls onStart without a null
		// check.
		if (listener != null) {
			downloadTask.setSyncFinish(listener);
		} else {
			downloadTask.setSyncFinish(this);
		}
		downloadTask.start();
	}

	public interface SyncCaseGetListener {
		void onSuccess();

		void onFailure(String message);
	}
}
