/*
 * Runs an FTP test through a fixed lifecycle. setup4test reads the language code, then builds an
 * FtpConfiguration from common bundle attributes and a JSON parameter file. If that configuration
 * is complete, it creates a ThreadManager bound to the shared FtpReportManager. executeTest starts
 * the tasks and resets the report, stopTask forces a stop, isTestFinish combines thread
 * termination with the force flag, and the report getters delegate to reportManager. teardown4test
 * stops and releases the collector, report and thread state and clears the configuration, so a new
 * setup is needed before the next start.
 */
package com.evrerel.ftp;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.evrerel.ftp.dao.TaskDataCollector;
import com.evrerel.ftp.domain.FtpConfiguration;
import com.evrerel.ftp.ifunction.CapacityInterface;
import com.evrerel.ftp.manager.FtpReportManager;
import com.evrerel.ftp.manager.ThreadManager;
import com.evrerel.ftp.util.ConfigurationUtils;
import com.evrerel.ftp.util.FileUtils;
import com.evrerel.ftp.util.LanguageManager;
import com.chinamobile.ots.util.log.OTSLog;

import java.util.List;

public class OTSFtpPlug implements CapacityInterface {

	private static final String TAG = "OTSFtpPlug";
	
	private FtpReportManager reportManager;
	private ThreadManager threadManager;
	
	private FtpConfiguration ftpConfiguration;
	
	/**
	 * isCompleteFinish is refreshed from threadManager.isTermination() in isTestFinish.
	 * isForceFinish is set by stopTask. isSummaryFirst stays true until the first summary read
	 * after a start or teardown.
	 */
	private boolean isCompleteFinish;
	private boolean isForceFinish;
	private boolean isSummaryFirst;

	private String OTSLanguageCode;

	@Override
	public String setup4test(Context context, Bundle paramBundle) {
		initEnvironment(paramBundle);

		ftpConfiguration = parseData2CFG(paramBundle);
		// When the configuration is incomplete, no managers are created and the configuration is
		// cleared, so executeTest refuses to start. Managers from an earlier setup stay in place.
		if(ftpConfiguration.complete()){
			reportManager = FtpReportManager.getInstance();
			// The previous thread manager is released before its reference is replaced.
			if(threadManager != null){
				threadManager.release();
			}
			threadManager = new ThreadManager(reportManager);
			isCompleteFinish = false;
			isForceFinish = false;
			return "success";
		} else {
			ftpConfiguration = null;
			isCompleteFinish = true;
			isForceFinish = true;
			return "fail";
		}

	}

	@Override
	public void executeTest() {
		// All three must be set. A failed setup nulls the configuration, so start is refused.
		if(ftpConfiguration != null && threadManager != null && reportManager != null){
			isSummaryFirst = true;
			threadManager.startTasks(ftpConfiguration);
			reportManager.reset();
			isSummaryFirst = true;
		}else{
			OTSLog.e(TAG, "请先执行初始化");
		}
	}

	@Override
	public void stopTask() {
		if(threadManager != null){
			isForceFinish = true;
			threadManager.forceStop();
		}else{
			OTSLog.e(TAG, "没有初始化");
		}
	}

	@Override
	public List<String> checkStatus2() {
		List<String> list = null;
		if(threadManager != null){
			list = reportManager.getUiTaskInfo();
		}else{
			OTSLog.e(TAG, "没有初始化");
		}
		return list;
	}

	@Override
	public boolean isTestFinish() {
		boolean isEnd = false;

		if(threadManager != null && reportManager != null){
			// Once terminated, the method returns true whether or not a stop was forced. Before
			// that it returns false, for example after stopTask while threads are still running.
			isCompleteFinish = threadManager.isTermination();
			if(!isCompleteFinish && isForceFinish){
				// 已强制停止，线程尚未全部结束
			}else if(!isCompleteFinish && !isForceFinish){
				// 仍在运行
			}else if(isCompleteFinish && !isForceFinish){
				isEnd = true;
			}else if(isCompleteFinish && isForceFinish){
				isEnd = true;
			}else{
				OTSLog.e(TAG, "未知状态:isCompleteFinish: "+isCompleteFinish+" ,isForceFinish: "+isForceFinish);
			}

		} else {
			OTSLog.e(TAG, "没有初始化");
			// An uninitialized plug reports itself finished, so a polling caller stops waiting.
			isEnd = true;
		}
		return isEnd;

	}

	@Override
	public void teardown4test() {
		// Tasks are told to stop before their managers are released. If no thread manager exists,
		// this only logs.
		stopTask();
		isSummaryFirst = true;

		ftpConfiguration = null;

		TaskDataCollector.getInstance().release();
		if(reportManager != null){
			reportManager.release();
		}

		if(threadManager != null){
			threadManager.release();
			threadManager = null;
		}

		if(TaskDataCollector.getInstance() != null){
			TaskDataCollector.getInstance().release();
		}

		ftpConfiguration = null;

	}

	@Override
	public List<String> obtainDetailReportInfo() {
		return reportManager != null?reportManager.getDetailInfo():null;
	}

	@Override
	public List<String> obtainSummaryReportInfo() {
		List<String> summary = null;
		if(reportManager != null){
			summary = reportManager.getSummaryInfo(isSummaryFirst, ftpConfiguration);
		}
		// The flag is cleared on every call, even when reportManager is null, so only the first
		// call after a start or teardown passes true.
		isSummaryFirst = false;
		return summary;
	}

	//======================================================================================
	//=====================================private===========================================
	//======================================================================================


	private void resolveAutoBundle(Bundle bundle, FtpConfiguration cfg){
		String filePath = bundle.getString("taskItemParamPath");
		// An empty path is only logged, and execution still reaches parseFile2String.
		if(TextUtils.isEmpty(filePath)){
			OTSLog.e(TAG, "taskItemParamPath is empty");
		}
		OTSLog.d(TAG, "task path: "+filePath);
		String jsonText = FileUtils.parseFile2String(filePath);
		if(TextUtils.isEmpty(jsonText)){
			OTSLog.e(TAG, "file content is empty");
		}else{
			try {
				// The task dir is the path up to the last '/', for example "/sdcard/t/Case.json"
				// gives "/sdcard/t". With no '/', lastIndexOf gives -1, substring throws, and the
				// dir stays unset.
				String dir = filePath.substring(0, filePath.lastIndexOf("/"));
				cfg.setTaskDir(dir);
			} catch (IndexOutOfBoundsException e) {
				OTSLog.e(TAG, "miss '/' in param 'taskItemParamPath':"+filePath, e);
			}
			// Runs only for non-empty content. Otherwise cfg keeps only the common attributes, and
			// complete() decides the outcome.
			ConfigurationUtils.parseString2CFG(jsonText, cfg);
		}
	}

	private FtpConfiguration parseData2CFG(Bundle bundle) {
		FtpConfiguration cfg = new FtpConfiguration();
		// Common bundle attributes go in first, then the JSON file fills the task-specific fields.
		ConfigurationUtils.parseCommonAttr(bundle, cfg);

		OTSLog.d(TAG, "isManual : " + bundle.getBoolean("isManual"));
		resolveAutoBundle(bundle, cfg);

		return cfg;
	}

	private void initEnvironment(Bundle bundle) {
		this.OTSLanguageCode = bundle.getString("OTSLanguageCode");
		// The language is initialized before any configuration is parsed.
		LanguageManager.getInstance().init(OTSFtpPlug.class, OTSLanguageCode);
	}

}
