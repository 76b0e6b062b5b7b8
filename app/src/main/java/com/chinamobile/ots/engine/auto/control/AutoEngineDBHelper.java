/*
 * Observes auto-engine execution and writes one ToolRecordInfo row per finished case through
 * ReportDBCRUDUtil. Only onSingleCasePreStart and onSingleCaseFinish do any work. The pre-start
 * callback stores the case type and start time in fields that the finish callback reads, so for
 * each case the two must arrive in that order, and cases must not overlap on one instance.
 */
package com.chinamobile.ots.engine.auto.control;

import android.content.Context;

import com.chinamobile.ots.engine.auto.db.util.ReportDBCRUDUtil;
import com.chinamobile.ots.engine.auto.db.util.UserBehaviorMonitor;
import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver;
import com.chinamobile.ots.util.common.NetworkUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 把每条用例的执行记录（类型、网络、报告路径）写入数据库
 */
public class AutoEngineDBHelper implements AutoEngineExecutionObserver {
	private Context context;
	private String executingCaseType = "";
	private long executingCaseStartTime = 0;

	public AutoEngineDBHelper(Context context) {
		this.context = context;
	}

	@Override
	public void onCaseStart(List<File> allScripts) {
	}

	@Override
	public void onTaskStart(int taskSceCount) {
	}

	@Override
	public void onCaseInterrupt() {
	}

	@Override
	public void onCaseProgress() {
	}

	@Override
	public void onCaseFinish() {
	}

	@Override
	public void onTaskFinish() {
	}

	@Override
	public void onTaskInterrupt() {
	}

	@Override
	public void onSingleCasePreStart(CaseExecuteStatusObject testCaseStatus) {
		// The start time is captured here and not at finish, so the stored row records when the
		// case began.
		executingCaseType = testCaseStatus.getExecute_case_type();
		executingCaseStartTime = System.currentTimeMillis();
	}

	@Override
	public void onSingleCaseProgress(CaseObject testCaseStatus, ArrayList<String> executingIds) {
	}

	@Override
	public void onSingleTaskStart(TaskObject task, int exeCaseIndex, int exeCaseCount) {
	}

	@Override
	public void onSingleTaskFinish(TaskObject taskObj) {
	}

	@Override
	public void onSingleCaseFinish(String... message) {
		// With no report database available, the record is dropped without notice.
		if (ReportDBCRUDUtil.getInstance() == null)
			return;
		StringBuilder sb = new StringBuilder();
		for (String path : message) {
			// Null or empty paths are skipped and the rest are joined with semicolons, so (a,
			// null, b) gives a;b.
			if (path == null || path.equals(""))
				continue;
			if (sb.length() > 0)
				sb.append(';');
			sb.append(path);
		}
		UserBehaviorMonitor.ToolRecordInfo record = new UserBehaviorMonitor.ToolRecordInfo();
		record.setId(UUID.randomUUID().toString());
		// The time is the pre-start moment in epoch milliseconds. If pre-start never ran, the time
		// is 0 and the type is empty.
		record.setTime(executingCaseStartTime + "");
		record.setType(executingCaseType);
		record.setNetwork(NetworkUtil.getCurrentConnectedNetworkType(context));
		record.setReportPath(sb.toString());
		record.setAppid(context.getPackageName());
		ReportDBCRUDUtil.getInstance().insert(record, true);
	}
}
