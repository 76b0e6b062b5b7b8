/*
 * Starts and stops test runs. startTestEngine turns the paths into Files and optionally launches
 * the AutoEngineViewContainer activity. It then hands the files to a new TaskExecutor for remote
 * tasks or a new CaseExecutor for local cases, passing itself to each. Only the latest executor of
 * each kind is kept, and stopTestEngine stops and drops those.
 */
package com.chinamobile.ots.engine.auto.control;

import android.content.Context;
import android.content.Intent;

import com.chinamobile.ots.engine.auto.executor.CaseExecutor;
import com.chinamobile.ots.engine.auto.executor.TaskExecutor;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionStateNotifier;
import com.chinamobile.ots.engine.auto.view.AutoEngineViewContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 自动化测试引擎控制API：执行本地用例或远程任务
 */
public class AutoEngineManager {
	private Context context;
	private String appID = "";
	private String language = "zh";
	private CaseExecutor caseExecutor = null;
	private TaskExecutor taskExecutor = null;
	/**
	 * Only one observer is tracked. Registering a second one leaves the first registered with the
	 * notifier but out of reach of unregisterObserver.
	 */
	private AutoEngineExecutionObserver observer = null;

	public AutoEngineManager(Context context) {
		this.context = context;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void registerObserver(AutoEngineExecutionObserver observer) {
		this.observer = observer;
		AutoEngineExecutionStateNotifier.getInstance().register(observer);
	}

	public void unregisterObserver() {
		if (observer != null) {
			AutoEngineExecutionStateNotifier.getInstance().unregister(observer);
			observer = null;
		}
	}

	/**
	 * 执行本地用例
	 *
	 * @param title 界面标题
	 * @param casePaths 用例文件路径
	 * @param isShowUI 是否显示执行界面
	 */
	public void startTestEngine(String title, List<String> casePaths, boolean isShowUI) {
		startTestEngine(title, casePaths, isShowUI, false);
	}

	/**
	 * @param isTask true: casePaths为远程任务文件；false: casePaths为用例文件
	 */
	public void startTestEngine(String title, List<String> casePaths, boolean isShowUI, boolean isTask) {
		// Null or empty input returns before any UI or executor is started.
		if (casePaths == null || casePaths.isEmpty())
			return;
		List<File> files = new ArrayList<File>();
		for (String path : casePaths) {
			files.add(new File(path));
		}
		if (isShowUI) {
			Intent intent = new Intent(context, AutoEngineViewContainer.class);
			// This flag is needed because the context may not be an Activity, and starting an
			// activity from a non-Activity context without it fails.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("title", title);
			context.startActivity(intent);
		}
		if (isTask) {
			// A new executor replaces the field, so starting again without stopping leaves the
			// earlier run going but out of reach of stopTestEngine.
			taskExecutor = new TaskExecutor(context, this);
			taskExecutor.startRemoteCases(files);
		} else {
			caseExecutor = new CaseExecutor(context, this);
			caseExecutor.startLocalCaseFiles(files, false);
		}
	}

	/**
	 * 停止本引擎启动的用例和任务
	 */
	public void stopTestEngine() {
		if (caseExecutor != null) {
			caseExecutor.stopLocalCases();
			caseExecutor = null;
		}
		if (taskExecutor != null) {
			taskExecutor.stopTasks();
			taskExecutor = null;
		}
	}
}
