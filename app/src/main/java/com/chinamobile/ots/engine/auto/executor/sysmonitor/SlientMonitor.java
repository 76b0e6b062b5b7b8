/*
 * Runs a one-minute background system monitor. startSlientMonitor builds a SystemMonitorConf with
 * a timestamped CSV report path, starts a SystemMonitorExecutor and schedules a Timer task for 60
 * seconds later. Whichever comes first, the timer task or stopSlientMonitor, stops the executor
 * and uploads the report under an MD5 of the package name. Both paths share isMonitorStop, so
 * stopSlientMonitor returns early once monitoring has already been stopped.
 */
package com.chinamobile.ots.engine.auto.executor.sysmonitor;

import android.content.Context;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.conf.TestTypeManager;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.report.upload.UploadReportManager;
import com.chinamobile.ots.util.common.DateFormater;
import com.chinamobile.ots.util.common.MD5Builder;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.Timer;
import java.util.TimerTask;

public class SlientMonitor {
	/**
	 * True until startSlientMonitor runs, and true again once stopSlientMonitorAction has run, so
	 * a stop request after the timer has fired does nothing.
	 */
	private boolean isMonitorStop = true;
	private SystemMonitorExecutor monitorCaseObject;
	private Timer monitorTimer;
	
	/*该参变量传入的Context为Ots的固定上下文*/
	private Context mContext;
	
	public SlientMonitor(Context context){
		mContext = context;
	}
	
	public void startSlientMonitor (String language) {
		// 生成报告名称
        String reportCreatetime = DateFormater.format4(System.currentTimeMillis());
        String reportPath = OTSDirManager.getFullPath(OTSDirManager.OTS_MONITOR_REPORT);
        // A fixed prefix, then the formatted creation time, then .monitor.csv, placed in the
        // monitor report directory.
        String monitorReportOutputFileName = "00000000" + "_" + "09001.000" + "_" + "0" + "-" + reportCreatetime  + ".monitor.csv";
        
		/* 1.初始化SystemMonitor配置文件 */
		SystemMonitorConf monitorConfiguration = new SystemMonitorConf();
		monitorConfiguration.reportFilePath = reportPath + File.separator + monitorReportOutputFileName;
		monitorConfiguration.reportZipDirPath = OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_EXECUTE_DIR_LOCAL) + File.separator;

		/* 每隔10秒记录一次监控数据 */
		monitorConfiguration.recordInterval = 10;
		/*收集两次监控数据，写入一次文件*/
		monitorConfiguration.writeReportInterval = 2;
		/* 设置是否监控流量，日志，消耗，和功能消耗 */
		monitorConfiguration.isconsum = true;
		monitorConfiguration.isdischarge  =  true;
		monitorConfiguration.isvillage = true;
		monitorConfiguration.isitemconsum = true;
		// 参考MonitorItem里面相关配置要求
		monitorConfiguration.jsonParam = getJsonParam();
		// A null or empty language falls back to en; any other value is lower-cased, so ZH becomes
		// zh.
		String lowerLanguage = language == null ? null : language.toLowerCase();
		if (lowerLanguage == null || lowerLanguage.equals("")) {
			lowerLanguage = "en";
		}
		monitorConfiguration.languageCode = lowerLanguage;
		
		/* 2. 生成Monitor配置对象 */
		monitorCaseObject = new SystemMonitorExecutor(mContext, monitorConfiguration, TestTypeManager.OTS_CACAPABILITY_ID_SLIENTMONITOR);
		
		/* 3.执行Monitor的测试用例 */
		monitorCaseObject.startMonitorThread();
		isMonitorStop = false;
		
		//启动定时器，60s后停止监控并上传报告
		monitorTimer = new Timer();
		SlientMonitorStopTask monitorTask = new SlientMonitorStopTask();
		// Single-shot: the task fires once, 60 000 ms after start.
		monitorTimer.schedule(monitorTask, 60 * 1000);
	}
	
	/**
	 * Cancelling the timer keeps the scheduled task from uploading a second time; the stop and
	 * upload then run on a new thread, so the caller does not wait for the upload.
	 */
	public void stopSlientMonitor(){
		if (isMonitorStop) {
			return;
		}
		
		if (monitorTimer != null) {
			monitorTimer.cancel();
		}
		
		new Thread(){
			@Override
			public void run() {
				stopSlientMonitorAction();
				uploadSlientMonitorReport();
			}
		}.start();
	}
	
    /**
     * Builds a JSON array with one object per monitored package, each holding monitorConsumeName
     * and monitorConsumePackageName, so two items give [{...},{...}] once the trailing comma is
     * dropped. A null or empty list gives [], because the last character is then [ rather than a
     * comma.
     */
    private String getJsonParam() {
        StringBuilder jsonstr = new StringBuilder();
        try {
            jsonstr.append('[');
            if (SystemMonitorExternalSettings.monitor_parkage != null) {
                for (SystemMonitorItem item : SystemMonitorExternalSettings.monitor_parkage) {
                    jsonstr.append('{');
                    jsonstr.append("\"monitorConsumeName\":\"").append(item.getMonitorConsumeName()).append("\",");
                    jsonstr.append("\"monitorConsumePackageName\":\"").append(item.getMonitorConsumePackageName())
                            .append("\"");
                    jsonstr.append("},");
                }
                // 去掉最后一个','
                if (jsonstr.charAt(jsonstr.length() - 1) == ',') {
                    jsonstr.deleteCharAt(jsonstr.length() - 1);
                }
            }
            jsonstr.append(']');
        } catch (Exception e) {
        }
        return jsonstr.toString();
    }
    
    /**
     * Runs on the Timer's thread when the 60 s have elapsed and does the same stop and upload as
     * stopSlientMonitor.
     */
    private class SlientMonitorStopTask extends TimerTask{

		@Override
		public void run() {
			stopSlientMonitorAction();
			uploadSlientMonitorReport();
		}
    	
    }
    
    private void stopSlientMonitorAction() {
		isMonitorStop = true;
		
    	if (monitorCaseObject != null) {
    		monitorCaseObject.stopMonitorThread();
    	}
    }
    
    /**
     * If MD5 is unavailable, the plain package name is used as the app ID. The report and zip
     * paths are read back from the executor's configuration, so startSlientMonitor must have
     * created monitorCaseObject first.
     */
    private void uploadSlientMonitorReport(){
    	String mAppID = EnvironmentInfo.getInstance().getOtsInfo().getOtsPackageName();
		try {
			mAppID = MD5Builder.getMD5(mAppID);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		/*获取mMonitorConf资源文件路径*/
		SystemMonitorConf monitorConfiguration = monitorCaseObject.getMonitorConfiguration();
		UploadReportManager.getInstance().uploadResult(mAppID, TestTypeManager.OTS_CACAPABILITY_TYPE_SLIENTMONITOR, monitorConfiguration.reportFilePath, monitorConfiguration.reportZipDirPath, true, true, true);
    }
}
