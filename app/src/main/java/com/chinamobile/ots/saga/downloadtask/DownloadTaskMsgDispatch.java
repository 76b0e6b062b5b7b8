/*
 * Shows toasts as downloads progress and, once downloads finish, runs the new tasks.
 * onDownloadFinish parses the saved task files into TaskObjects and collects the scriptitem of
 * each task item as a case ID. It then asks SyncCaseManager to sync those cases into the OTS task
 * directory, and when syncing finishes it starts AutoEngineManager on the downloaded task files.
 * The heartbeat is stopped while a case runs and restarts when the case phase finishes.
 */
package com.chinamobile.ots.saga.downloadtask;

import android.content.Context;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.conf.LanguageSettingManager;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.executor.CaseFileParser;
import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver;
import com.chinamobile.ots.library.R;
import com.chinamobile.ots.saga.heartbeat.HeartBeatManager;
import com.chinamobile.ots.saga.synccases.SyncCaseManager;
import com.chinamobile.ots.saga.synccases.util.ISyncCaseListener;
import com.chinamobile.ots.util.common.ToastUtil;
import com.evrerel.monitorlibrary.util.handler.HandlerWorkingManager;
import com.evrerel.monitorlibrary.util.handler.OnHandlerWorking;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadTaskMsgDispatch implements IDownloadTaskListener{
	private Context context;
	
	public DownloadTaskMsgDispatch(Context context){
		this.context = context;
	}

	@Override
	public void onPreDownload(int taskCount) {
		if(this.context!=null){
			// Shows the count passed by DownloadTaskManager, which is the full mbox length.
			ToastUtil.getInstance(context).showToast(context.getString(R.string.DownloadTaskMsgDispatch_onPreDownload)+taskCount+context.getString(R.string.DownloadTaskMsgDispatch_ge), 0);
		}
	}

	@Override
	public void onDownloading(String taskID,
			int taskCountIndex, List<String> taskFilePaths,
			boolean isDownloadSuccess) {
		if(this.context!=null){
			// taskCountIndex is the 1-based position from DownloadTaskManager, so the toast counts
			// up with each download whether it succeeded or not.
			ToastUtil.getInstance(context).showToast(context.getString(R.string.DownloadTaskMsgDispatch_onDownloading)+taskCountIndex+context.getString(R.string.DownloadTaskMsgDispatch_ge), 0);
		}
	}

	@Override
	public void onDownloadFinish(final ArrayList<String> downloadTaskList, final ArrayList<String> downloadTaskFailList) {
		// With a null context the toast and the pause are skipped, but syncing and execution still
		// run.
		if(this.context!=null){
			ToastUtil.getInstance(context).showToast(context.getString(R.string.DownloadTaskMsgDispatch_onDownloadFinish), 0);
			try {
				// Pauses 2.5 s after the toast, on the calling thread, which is the background
				// download thread when DownloadTaskManager is the caller.
				Thread.sleep(2500);
			} catch (InterruptedException e) {
			}
		}
		//先同步，再执行
		downloadCasesAndExecute(downloadTaskList);
	}
	
	/**
	 * 根据下载下来的任务文件列表，同步其中的case，并执行任务
	 * */
	private void downloadCasesAndExecute(final ArrayList<String> downloadTaskList){
		//解析task，以便得到需要同步的case的ID列表
		HashMap<TaskObject, List<String>> taskInfos=parseTasks(downloadTaskList);
		// Case IDs from all tasks are concatenated, so a case used by two tasks appears twice in
		// the sync list.
		List<String> caseIds = getCaseIDs(taskInfos);
		
		//同步cases
		SyncCaseManager util=new SyncCaseManager();
		util.setTargetCaseIDs(caseIds);
		String url=util.createSyncCaseUrl();
		String savePath=OTSDirManager.getFullPath(OTSDirManager.OTS_TASK_DIR);
		util.setListener(new ISyncCaseListener(){
			@Override
			public void onStart(int totalSize) {
				
			}
			@Override
			public void onProgress(int index, String caseName, String caseID, String casePath,
					boolean isSuccess) {
				
			}
			@Override
			public void onFinish(int totalSize, ArrayList<String> successCasePath) {
				// Execution waits for onFinish, so tasks run only after syncing completes; it runs
				// every downloaded task file, however many cases synced successfully.
				new HandlerWorkingManager(new OnHandlerWorking(){
					@Override
					public Object handlerWorking(Object[] objs) {
						doAuoEngine(downloadTaskList);
						return null;
					}
					
				}).work(-1, null);
			}});
		util.doSyncCase(url, savePath, null);
	}	
	
	
	/**
	 * Maps each parsed TaskObject to the scriptitem values of its task items, in item order; as
	 * HashMap keys, the TaskObjects lose their parse order.
	 */
	private HashMap<TaskObject, List<String>> parseTasks(ArrayList<String> downloadTaskList){
		HashMap<TaskObject, List<String>> res = new HashMap<TaskObject, List<String>>();
		//将String形式的文件列表转换为Java的File列表
		ArrayList<File> downloadTaskFile=new ArrayList<File>();
		for(String str:downloadTaskList){
			downloadTaskFile.add(new File(str));
		}
		//解析文件
		CaseFileParser paser = new CaseFileParser(context);
		List<TaskObject> taskObjects=paser.parseFilesToTaskObjects(downloadTaskFile);
		for(TaskObject to:taskObjects){
			List<String> caseIds=new ArrayList<String>();
			List<TaskObject.TaskItem> items = to.taskItemList;
			for(TaskObject.TaskItem item:items){
				String caseName=item.scriptitem;
				caseIds.add(caseName);
			}
			res.put(to, caseIds);
		}
		return res;
	}
	
	private List<String> getCaseIDs(HashMap<TaskObject, List<String>> taskInfos){
		List<String> caseIds=new ArrayList<String>();
		Iterator<Map.Entry<TaskObject, List<String>>> iter = taskInfos.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<TaskObject, List<String>> entry = iter.next();
			caseIds.addAll(entry.getValue());
		}
		return caseIds;
	}
	
	private AutoEngineManager doAuoEngine(final ArrayList<String> executeList){
		final AutoEngineManager engineController = new AutoEngineManager(context);
		engineController.registerObserver(new AutoEngineExecutionObserver(){
			@Override
			public void onTaskStart(int totalTask) {
				
			}

			@Override
			public void onSingleTaskStart(TaskObject taskObject, int index,
					int totalSize) {
				
			}

			@Override
			public void onSingleTaskFinish(TaskObject taskObject) {
				
			}

			@Override
			public void onCaseStart(List<File> caseFile) {
				
			}

			@Override
			public void onCaseProgress() {
				
			}

			@Override
			public void onSingleCasePreStart(CaseExecuteStatusObject caseExecute) {
				String storeline = "caseID: "+caseExecute.getExecute_case_id()+", caseType: "+caseExecute.getExecute_case_type();
			}

			@Override
			public void onSingleCaseProgress(CaseObject executing, ArrayList<String> executingRes) {
				// Runs on every progress update, so stopHeartbeat is called repeatedly during a
				// case.
				HeartBeatManager.getInstance().stopHeartbeat();
			}

			@Override
			public void onSingleCaseFinish(String... reportPathes) {
				
			}

			@Override
			public void onCaseFinish() {
				//释放回调引用，避免内存泄露
				engineController.unregisterObserver();
				HeartBeatManager.getInstance().startHeartbeat();
			}

			@Override
			public void onTaskInterrupt() {
				
			}

			@Override
			public void onCaseInterrupt() {
				
			}

			@Override
			public void onTaskFinish() {
				
			}});
		engineController.setLanguage(LanguageSettingManager.getInstance(context).getCurrentLanguageValue());
		// Returns the controller, but the handler in downloadCasesAndExecute discards it.
		engineController.startTestEngine(context.getString(R.string.DownloadTaskMsgDispatch_doAuoEngine),executeList, true, true);
		return engineController;
	}

}
