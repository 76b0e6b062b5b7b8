/*
 * Runs one test case on a thread. The constructor derives every report file name from the plan ID,
 * base standard number, execute ID and one formatted timestamp, and stores the resulting paths on
 * the CaseObject. run() then starts the optional monitor, packet capture and device-info
 * collectors, executes the case through CaseExecutorImpl and waits for it to end. After that it
 * stops the collectors and, if auto upload is enabled, uploads each report in turn. The finished
 * flag is false while run() works and is reset in a finally block, and waitForCaseExecuteThreadEnd
 * polls that flag.
 */
package com.chinamobile.ots.engine.auto.executor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chinamobile.ots.OTSLibraryConf;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.executor.deviceinfo.DevicewriteCsv;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.saga.report.upload.UploadReportManager;
import com.chinamobile.ots.util.common.DateFormater;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 用例执行线程.
 */
public class CaseExecutorThread extends Thread {
	/** 上下文信息 */
	private WeakReference contextRef = null;
	/** 用例对象 */
	private CaseObject caseObject = null;
	/** 执行用例的实现类 */
	private CaseExecutorImpl caseExecutor = null;
	/** 用例执行线程的Looper */
	private Looper looper = null;
	/** 引擎控制API */
	private AutoEngineManager engineManager = null;
	/**用例执行线程结束标志，用来确保上一条用例执行完成后才执行下一条用例*/
	private boolean finished = true;
	
	/**
	 * Passed to every upload call in run(); clear() sets it to null.
	 */
	private Handler handler;

	/**
	 * 功能描述：构造器.
	 */
	public CaseExecutorThread(Context context, CaseObject caseObject, Handler handler,AutoEngineManager autoEngineManager) {
		super();
		// A weak reference does not keep the Context alive, so contextRef.get() returns null once
		// the Context has been collected.
		this.contextRef = new WeakReference(context);
		this.caseObject = caseObject;
		this.engineManager = autoEngineManager;
		this.handler = handler;
		// Because the flag starts true, waitForCaseExecuteThreadEnd returns at once if it is
		// called before run() has set the flag to false.
		finished = true;
		//初始化报表文件路径
		initReportFilePaths(caseObject, System.currentTimeMillis());
	};
	
	public CaseExecutorThread(Context context, CaseObject caseObject, Handler handler) {
		this(context, caseObject, handler, null);
	}

	/**
	 * 初始化报表文件路径.
	 */
	private void initReportFilePaths(CaseObject caseObject, long time) {
		// Names follow planID_baseStandardNum_executeID-time.suffix, so plan "P1", standard "S2"
		// and execute "E3" give "P1_S2_E3-T.summary.csv", where T is format4 of the one time value
		// shared by every file.
		String planID = caseObject.getPlanID();
		String executeID = caseObject.getExecuteID();
		// 生成用例汇总报表
		String caseAbstractReportFilePath = caseObject.getPlanID() + "_"
				+ caseObject.getCaseItem().getBaseStandardNum() + "_"
				+ caseObject.getExecuteID() + "-" + DateFormater.format4(time)
				+ ".summary.csv";
		// 生成用例详细报表
		String caseDetailReportFilePath = caseAbstractReportFilePath.replace(
				".summary.csv", ".detail.csv");
		// 记录汇总和详细报表文件完整路径名
		caseObject
				.setCaseAbstractReportFilePathAbsolute(caseObject
						.getCaseReportOutputPath()
						+ File.separator
						+ caseAbstractReportFilePath);
		// The detail name differs from the summary name only in its suffix:
		// "P1_S2_E3-T.summary.csv" becomes "P1_S2_E3-T.detail.csv". Both are placed under
		// getCaseReportOutputPath().
		caseObject
				.setCaseDetailReportFilePathAbsolute(caseObject
						.getCaseReportOutputPath()
						+ File.separator
						+ caseDetailReportFilePath);

		// 生成设备信息csv
		if (caseObject.isDeviceInfo()) {
			String deviceInfoFileName = planID
					+ "_"
					+ caseObject.getCaseItem().getBaseStandardNum()
					+ "_"
					+ executeID + "-" + DateFormater.format4(time)
					+ ".deviceinfo.csv";
			String deviceInfoFilePath = caseObject.getCaseReportOutputPath()
					+ File.separator + deviceInfoFileName;
			// The writer gets the Context from the time of construction, but it writes nothing
			// until run() calls writeCsvFile.
			DevicewriteCsv deviceInfoWriter = new DevicewriteCsv(
					(Context) this.contextRef.get(), deviceInfoFilePath,
					caseObject.getLanguage());
			caseObject.setDeviceInfoWriter(deviceInfoWriter);
		}

		// 生成监控记录csv
		if (caseObject.isMonitorCase()) {
			String monitorAbstractReportFilePath = planID
					+ "_"
					+ caseObject.getCaseItem().getBaseStandardNum()
					+ "_"
					+ executeID + "-" + DateFormater.format4(time)
					+ ".monitor.csv";
			String monitorDetailReportFilePath = caseObject
					.getCaseReportOutputPath()
					+ File.separator
					+ monitorAbstractReportFilePath;
			// The monitor object gets its report path here, before run() starts its thread.
			caseObject.getMonitorCaseObject().updateMonitorReportFilePath(
					monitorDetailReportFilePath);
		}

		// 生成抓包记录csv
		if (caseObject.isCapturePacket()) {
			String pcapReportFilePath = planID
					+ "_"
					+ caseObject.getCaseItem().getBaseStandardNum()
					+ "_"
					+ executeID + "-" + DateFormater.format4(time)
					+ ".pcap.detail.csv";
			String pcapReportFilePathAbsolute = caseObject.getCaseReportOutputPath()
					+ File.separator + pcapReportFilePath;
			String pcapReportAbstractFilePath = planID
					+ "_"
					+ caseObject.getCaseItem().getBaseStandardNum()
					+ "_"
					+ executeID + "-" + DateFormater.format4(time)
					+ ".pcap.summary.csv";
			String pcapReportAbstractFilePathAbsolute = caseObject.getCaseReportOutputPath()
					+ File.separator + pcapReportAbstractFilePath;
			// The capture object gets its detail and summary paths before run() starts its thread.
			caseObject.getPcapExecuteObject().updatePcapReportFilePath(
					pcapReportFilePathAbsolute, pcapReportAbstractFilePathAbsolute);
		}
	}
	
	/**
	 * 清理资源.
	 */
	public void clear(){
		// Call this only after run() has ended, because run() reads caseObject, handler and
		// contextRef, which are nulled below.
		if(this.caseExecutor != null){
			this.caseExecutor.clear();
			this.caseExecutor = null;
		}
		this.caseObject = null;
		this.handler = null;
		this.contextRef = null;
	}
	
	/**
	 * 功能描述：获取用例对象.
	 */
	public CaseObject getCaseObject() {
		return this.caseObject;
	};
	
	/**
	 * 用例执行线程是否结束.
	 */
	public boolean isCaseExecuteThreadFinish() {
		return finished;
	}
	
	@Override
	public void run() {
		// A Looper is prepared only off the main thread. If the thread already has a Looper,
		// prepare throws; the exception is swallowed, so this.looper stays null and the later quit
		// is skipped.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			try {
				Looper.prepare();
				this.looper = Looper.myLooper();
			} catch (Exception e1) {
			}
		}
		
		//设置线程结束标志为false
		finished = false;
		// The finally block sets finished to true even if execution throws, so
		// waitForCaseExecuteThreadEnd does not poll forever.
		try {
		// 创建执行用例的对象
		caseExecutor = new CaseExecutorImpl((Context) this.contextRef.get(), this.caseObject,engineManager);

		// 监控的开始
		if (caseObject.isMonitorCase()) {
			caseObject.getMonitorCaseObject().startMonitorThread();
		}

		// 抓包的开始
		if (caseObject.isCapturePacket()) {
			caseObject.getPcapExecuteObject().startPcapThread();
		}
		
		// 设备信息采集的开始
		if (caseObject.isDeviceInfo()) {
			caseObject.getDeviceInfoWriter().writeCsvFile();
		}

		// 运行用例
		caseExecutor.executeCase();

		// The collectors are stopped only after the executor's own thread ends, so their records
		// cover the whole case run.
		caseExecutor.waitForThreadEnd();
		
		// 设备信息采集的结束
		if (caseObject.isDeviceInfo()) {
			// Passes 10000 as the wait limit for the device-info writer thread.
			caseObject.getDeviceInfoWriter().waitForWriterThreadEnd(10000);
		}

		// 监控的结束
		if (caseObject.isMonitorCase()) {
			caseObject.getMonitorCaseObject().stopMonitorThread();
		}

		// 抓包的结束
		if (caseObject.isCapturePacket()) {
			caseObject.getPcapExecuteObject().stopPcapThread();
		}

		// 任务结束后的自动上传
		if (caseObject.isUploadReportAuto()) {
			// 上传设备信息
			if (caseObject.isDeviceInfo()) {
				// Uploads run in this order: device info, monitor, capture, summary, then detail,
				// with a 200 ms sleep between them. An exception from the device-info, summary or
				// detail call is not caught, so it skips the remaining uploads. Monitor and
				// capture failures are swallowed.
				UploadReportManager.getInstance().uploadResult(
						caseObject.getAppID(), 
						caseObject.getCaseItem().getTaskitemname(),
						caseObject.getDeviceInfoWriter().getReportOutputPath(),
						caseObject.getCaseReportZipPath(), true, 
						caseObject.isUploadReportAnyNW(),  
						handler, OTSLibraryConf.isDeleteSrcReportFile);
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}
			
			// 上传监控记录
			if (caseObject.isMonitorCase()) {
				try {
					UploadReportManager.getInstance().uploadResult(
							caseObject.getAppID(),
							caseObject.getCaseItem().getTaskitemname(),
							caseObject.getMonitorCaseObject().getMonitorConfiguration().reportFilePath,
							caseObject.getMonitorCaseObject().getMonitorConfiguration().reportZipDirPath,
							true,
							caseObject.isUploadReportAnyNW(),
							handler, OTSLibraryConf.isDeleteSrcReportFile);
				} catch (Exception e) {
					// Print nothing
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}
					
			// 上传抓包日志文件
			if (caseObject.isCapturePacket()) {
				try {
					UploadReportManager.getInstance().uploadResult(
						caseObject.getAppID(), 
						caseObject.getCaseItem().getTaskitemname(),
						caseObject.getPcapExecuteObject().getPcapConfiguration().reportAbstractFilePath,
						caseObject.getPcapExecuteObject().getPcapConfiguration().reportZipDirPath,
						true, 
						caseObject.isUploadReportAnyNW(),
						handler, OTSLibraryConf.isDeleteSrcReportFile);
				} catch (Exception e) {
					// Print nothing
				}
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
				}
			}
			
			// 上传汇总再压缩
			UploadReportManager.getInstance().uploadResult(
					caseObject.getAppID(), 
					caseObject.getCaseItem().getTaskitemname(), 
					caseObject.getCaseAbstractReportFilePathAbsolute(), 
					caseObject.getCaseReportZipPath(), true, 
					caseObject.isUploadReportAnyNW(), 
					handler, OTSLibraryConf.isDeleteSrcReportFile);
			
			
			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}

			// 上传详细再压缩
			UploadReportManager.getInstance().uploadResult(
					caseObject.getAppID(), 
					caseObject.getCaseItem().getTaskitemname(), 
					caseObject.getCaseDetailReportFilePathAbsolute(), 
					caseObject.getCaseReportZipPath(), true, 
					caseObject.isUploadReportAnyNW(), 
					handler, OTSLibraryConf.isDeleteSrcReportFile);
		}
		} finally {
		//设置线程结束标志为true
		finished = true;
		}
		// This is reached only when the try block completes without throwing. quit is called
		// before loop, so loop returns instead of blocking this thread.
		if(Looper.myLooper() != Looper.getMainLooper()){
			if(this.looper != null){
				this.looper.quit();
				Looper.loop();
			}
		}
	}
	
	/**
	 * 启动用例执行线程.
	 */
	public void startCaseExecuteThread(boolean async){
		// When async is true, run() executes on this new thread. When it is false, run() executes
		// on the caller's thread, and the main-thread checks in run() decide whether a Looper is
		// prepared.
		if(async){
			this.start();
		}else{
			this.run();
		}
	}
	
	/**
	 * 停止用例执行线程.
	 */
	public void stopCaseExecuteThread() {
		// caseExecutor is created only inside run() and is nulled by clear(), so call this between
		// those two points.
		this.caseExecutor.stopTask();
	}
	
	/**
	 * 等待用例执行线程结束.
	 */
	public void waitForCaseExecuteThreadEnd() {
		// Polls the flag every 20 ms with no timeout, and ignores interrupts.
		while (true) {
			if (this.isCaseExecuteThreadFinish()) {
				break;
			}
			try {
				Thread.sleep(20L);
			} catch (InterruptedException e) {
			}
		}
	}
	
}
