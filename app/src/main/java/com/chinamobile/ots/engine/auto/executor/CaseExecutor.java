/*
 * Runs a batch of automated test cases on a background thread: each case file is parsed into
 * CaseExecutorThread objects, which are started one by one, sequentially or concurrently, while
 * AutoEngineExecutionStateNotifier hears about the batch start, each case, interruption and the
 * batch end. The constructors fill CaseExecutorConf and the parser's paths before any run.
 * stopLocalCases shares the interrupt flag and the list of started threads with the running loop,
 * and threads stay in that list until they are waited for and cleared.
 */
package com.chinamobile.ots.engine.auto.executor;

import android.content.Context;
import android.os.Environment;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.engine.auto.conf.CaseExecutorConf;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionStateNotifier;
import com.chinamobile.ots.util.common.AlertWakeLock;
import com.chinamobile.ots.util.common.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CaseExecutor implements Runnable {
	/**
	 * Set by stopLocalCases and reset by init; the execution loop checks it before and after the
	 * pre-start notice of each case.
	 */
	private boolean isAllCaseExecuteInterrupt = false; // 所有用例是否执行(中断)
	private boolean isExecuteConcurrently = false; // 多用例是否并发执行，默认是非并发执行
	/**
	 * Threads that may still need stopping or waiting on; it is replaced at the start of each
	 * batch and set to null once all of them have been waited for.
	 */
	private List<CaseExecutorThread> caseExecuteManagerThreadsForStop;

	private List<File> caseFiles;
	private int repeatTimes = 0;
	private CaseFileParser caseParser;

	private AutoEngineManager engineManager = null;

	private WeakReference<Context> context;
	private List<CaseExecuteStatusObject> caseExecuteStatusList;


	public CaseExecutor(Context context) {
		super();
		init(context);
		this.engineManager = new AutoEngineManager(context);
	}

	/**
	 * Plan constructor: the parser's paths and IDs come from the task, and a resultType of 0 turns
	 * automatic report upload on while any other value turns it off; upload on any network is
	 * forced on and packet capture off.
	 */
	public CaseExecutor(Context context, boolean monitorWhileTesting, List<File> caseFilesInOnePlan, TaskObject taskObject,
			AutoEngineManager autoEngineManager) {
		super();
		init(context);
		this.engineManager = autoEngineManager;
		caseParser.setExecutePath(OTSDirManager
				.getFullPath(OTSDirManager.OTS_PLAN_EXECUTE_DIR_LOCAL));
		caseParser.setReportPath(OTSDirManager.getFullPath(OTSDirManager.OTS_PLAN_REPORT));
		caseParser.setPlanID(taskObject.getTaskID() + "");
		caseParser.setExecuteID(taskObject.getExcuteid() + "");
		caseParser.setTaskName(taskObject.getTaskname());
		CaseExecutorConf.getInstance().init(context).setMonitorWhenTesting(
				monitorWhileTesting);
		CaseExecutorConf.getInstance().init(context).setUploadAnyNetwork(true);
		CaseExecutorConf.getInstance().init(context).setUploadReportAuto(taskObject.getResultType() == 0 ? true : false);
		repeatTimes = taskObject.getRepeattimes();
		CaseExecutorConf.getInstance().init(context).setCapturePacketWhenTesting(false);
		caseFiles = caseFilesInOnePlan;

	}

	/**
	 * Reports go under the third-party report directory named by the app ID when one is set;
	 * otherwise the parser keeps its existing report path. The execution settings are copied from
	 * GlobalConf.
	 */
	public CaseExecutor(Context context, AutoEngineManager autoEngineManager) {
		this(context);
		this.engineManager = autoEngineManager;
		if (engineManager.getAppID() != null && !engineManager.getAppID().equals("")) {
			caseParser
					.setReportPath(OTSDirManager
							.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT
									+ File.separator
									+ engineManager.getAppID()));
		}
		CaseExecutorConf.getInstance().init(context).setMonitorWhenTesting(
				GlobalConf.BasicConfiguration.isMonitorWhenTesting);
		CaseExecutorConf.getInstance().init(context).setUploadAnyNetwork(
				GlobalConf.BasicConfiguration.isUploadAnyNetwork);
		CaseExecutorConf.getInstance().init(context).setUploadReportAuto(
				GlobalConf.BasicConfiguration.isUploadReportAuto);
		CaseExecutorConf.getInstance().init(context)
				.setCapturePacketWhenTesting(
						GlobalConf.BasicConfiguration.isCapturePacketWhenTesting);

	}

	@Override
	public void run() {
		// The temp directory is emptied before each batch, and the wake lock is held only around
		// executeMoreCaseFiles.
		String tempdir = Environment.getExternalStorageDirectory()
				+ File.separator + OTSDirManager.OTS_TEMP_DIR;
		FileUtils.delAllFile(tempdir);
		AlertWakeLock.acquire(context.get());
		executeMoreCaseFiles(caseFiles, repeatTimes);
		AlertWakeLock.release();
	}

	/**
	 * Local runs execute each file once, whatever repeatTimes held before.
	 */
	public void startLocalCaseFiles(List<File> caseFiles, boolean concurrentlyMode) {
		this.isExecuteConcurrently = concurrentlyMode;
		this.caseFiles = caseFiles;
		this.repeatTimes = 1;
		new Thread(this).start();
	}
	
	/**
	 * Uses the caseFiles and repeatTimes set by the plan constructor, and runs cases sequentially.
	 */
	public void startRemoteCases() {
		this.isExecuteConcurrently = false;
		new Thread(this).start();
	}

	/**
	 * Stops only threads still in the list: in sequential mode finished threads have already been
	 * removed, and after the final wait the list is null, so a late call only sets the flag.
	 */
	public void stopLocalCases() {
		isAllCaseExecuteInterrupt = true;
		if (caseExecuteManagerThreadsForStop != null) {
			for (CaseExecutorThread caseExecuteManagerThread : caseExecuteManagerThreadsForStop) {
				caseExecuteManagerThread.stopCaseExecuteThread();
			}
		}
	}

	private void init(Context context) {
		this.context = new WeakReference<Context>(context);
		caseParser = new CaseFileParser(context);
		caseExecuteManagerThreadsForStop = new ArrayList<CaseExecutorThread>();
		caseExecuteStatusList = new ArrayList<CaseExecuteStatusObject>();
		isAllCaseExecuteInterrupt = false;
	}

	private void executeMoreCaseFiles(List<File> caseFiles, int repeatTimes) {
		caseExecuteManagerThreadsForStop = new ArrayList<CaseExecutorThread>();
		caseExecuteStatusList.clear();
		// The repeat counter rises when a case has the same base standard number as the one before
		// it, e.g. two consecutive threads for one case get repeat times 1 and 2; it is tracked
		// only in sequential mode.
		int repeattime_case_index = 1;
		String caseID_last_time = "N/A";

		List<CaseExecutorThread> threads = null;
		AutoEngineExecutionStateNotifier.getInstance()
				.notifyOnCaseStart(caseFiles);
		for (int i = 0; i < caseFiles.size(); i++) {

			threads = caseParser.parseCaseFile(caseFiles.get(i), i, repeatTimes,
					engineManager.getLanguage(), engineManager.getAppID());
			for (CaseExecutorThread caseExecuteManagerThread : threads) {
				// break ends only this file's thread loop; the outer loop still parses each
				// remaining file and meets this check again at its first thread.
				if (isAllCaseExecuteInterrupt) {
					AutoEngineExecutionStateNotifier.getInstance()
							.notifyOnCaseInterrupt();
					break; // 用例被中断
				}
				CaseObject caseObject = caseExecuteManagerThread
						.getCaseObject();
				caseExecuteManagerThreadsForStop
						.add(caseExecuteManagerThread);

				CaseExecuteStatusObject obj = new CaseExecuteStatusObject();
				obj.setExecute_case_id(caseObject.getCaseItem()
						.getBaseStandardNum());
				obj.setExecute_case_type(caseObject.getCaseItem()
						.getTaskitemname());
				obj.setExecute_case_index(caseObject.getCaseIndexID());
				// The total is the number of case files, not the number of threads parsed from
				// them.
				obj.setTotal_case_count(caseFiles.size());

				if (!isExecuteConcurrently) { // 非并发执行
					// 设置repeattime
					if (caseID_last_time.equals(caseObject.getCaseItem()
							.getBaseStandardNum())) {
						repeattime_case_index++;
					}
					obj.setExecute_case_repeattime(repeattime_case_index);

					// 通知用例即将开始执行
					AutoEngineExecutionStateNotifier.getInstance()
							.notifyOnSingleCasePreStart(obj);
				}

				if (isAllCaseExecuteInterrupt) {
					AutoEngineExecutionStateNotifier.getInstance()
							.notifyOnCaseInterrupt();
					break; // 用例被中断
				}
				caseExecuteManagerThread
						.startCaseExecuteThread(isExecuteConcurrently); // false表示非并发
				if (!isExecuteConcurrently) { // 非并发执行
					caseID_last_time = caseObject.getCaseItem()
							.getBaseStandardNum();
					// In sequential mode the report paths are collected right after the start
					// call; the device-info, monitor and pcap paths stay empty strings when those
					// objects are absent.
					String caseReport_detail = caseObject
							.getCaseDetailReportFilePathAbsolute();
					String caseReport_abstract = caseObject
							.getCaseAbstractReportFilePathAbsolute();
					String caseReport_device_info = "";
					if (caseObject.getDeviceInfoWriter() != null) {
						caseReport_device_info = caseObject
								.getDeviceInfoWriter().getReportOutputPath();
					}
					String caseReport_monitor = "";
					if (caseObject.getMonitorCaseObject() != null) {
						caseReport_monitor = caseObject
								.getMonitorCaseObject()
								.getMonitorConfiguration().reportFilePath;
					}
					String caseReport_pacap_abstract = "";
					if (caseObject.getPcapExecuteObject() != null) {
						caseReport_pacap_abstract = caseObject
								.getPcapExecuteObject().getPcapConfiguration().reportAbstractFilePath;
					}
					// 通知(参数:本用例的各份测试报告路径)
					AutoEngineExecutionStateNotifier.getInstance()
							.notifyOnSingleCaseFinish(caseReport_detail,
									caseReport_abstract,caseReport_device_info,caseReport_monitor, caseReport_pacap_abstract);
				} else { // 并发执行
					// Concurrent cases are recorded with executeFinish false, and no code in this
					// class marks them finished.
					obj.setExecuteFinish(false);
					caseExecuteStatusList.add(obj);
				}
				// Each started case is followed by a three-second pause with a garbage collection
				// in the middle; interrupts during the sleeps are ignored.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				System.gc();
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
				}
				// Sequential threads are removed and cleared here, so only concurrent threads are
				// left for the final wait.
				if (!isExecuteConcurrently && caseExecuteManagerThreadsForStop.contains(caseExecuteManagerThread)) {
					// 移除元素
					caseExecuteManagerThreadsForStop
							.remove(caseExecuteManagerThread);
					caseExecuteManagerThread.clear();
				}
			}
		}
		// Blocks until every thread still in the list has ended; only then are the interrupt
		// notice (if stopped) and the finish notice sent.
		waitForAllCaseExecuteManagerThreadsEnd();
		if (threads != null) {
			threads.clear();
		}
		if (isAllCaseExecuteInterrupt) {
			AutoEngineExecutionStateNotifier.getInstance()
					.notifyOnCaseInterrupt();
		}
		// 通知
		AutoEngineExecutionStateNotifier.getInstance().notifyOnCaseFinish();
	}

	public void waitForAllCaseExecuteManagerThreadsEnd() {
		if (caseExecuteManagerThreadsForStop == null) {
			return;
		}
		for (CaseExecutorThread caseExecuteManagerThread : caseExecuteManagerThreadsForStop) {
			if (!caseExecuteManagerThread.isCaseExecuteThreadFinish()) {
				caseExecuteManagerThread.waitForCaseExecuteThreadEnd();
			}
			caseExecuteManagerThread.clear();
		}
		caseExecuteManagerThreadsForStop = null;
	}

}
