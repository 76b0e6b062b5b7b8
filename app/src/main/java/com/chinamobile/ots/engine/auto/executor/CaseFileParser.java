/*
 * Turns zipped test packages into runnable objects: a case package is unpacked, its case.json is
 * read into a CaseItem, and that item is wrapped in a CaseObject that carries report, log and temp
 * paths, optional monitor and packet-capture helpers, and the plugin file and class for its test
 * type. Each CaseObject then becomes a CaseExecutorThread. A separate path unpacks plan packages,
 * reads Task.json into a TaskObject and links each task item to a case zip in the task directory.
 * Plan ID, execute ID, task name and the execute and report directories are instance state, read
 * at parse time, so set them before parsing.
 */
package com.chinamobile.ots.engine.auto.executor;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.conf.TestTypeManager;
import com.chinamobile.ots.engine.auto.conf.CaseExecutorConf;
import com.chinamobile.ots.engine.auto.executor.pcap.PcapConfiguration;
import com.chinamobile.ots.engine.auto.executor.pcap.PcapExecuteObject;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorConf;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorExecutor;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorExternalSettings;
import com.chinamobile.ots.engine.auto.model.CaseItem;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.util.common.DateFormater;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.common.ZipUtil;
import com.chinamobile.ots.util.log.OTSLog;
import com.evrerel.monitorlibrary.util.UtilsMethod;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description 算例文件解析
 */
public class CaseFileParser {
	/**
	 * Defaults used for every CaseObject built while the setters are not called; they also appear
	 * in report folder and monitor or pcap file names.
	 */
	private String planID					=	"00000000";
	private String executeID				=	"0";
	private String taskName					=	"";
	/**
	 * Both directories come from OTSDirManager in the constructor and can be replaced by the
	 * setters; executePath is where case zips are unpacked and where report zips are written.
	 */
	private String reportPath;
	private	String executePath;
	
	/**
	 * Held weakly, so get() may return null once the Context is reclaimed, and that null is then
	 * passed on to the executor, monitor and pcap objects.
	 */
	private WeakReference<Context> context;
	private CaseExecutorConf conf		=	null;

	/**
	 * The configuration singleton is initialised here, and its flags are copied into each
	 * CaseObject when it is parsed.
	 */
	public CaseFileParser(Context context) {
		this.context					=	new WeakReference<Context>(context);
		this.conf						=	CaseExecutorConf.getInstance().init(context);
		this.executePath				=	OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_EXECUTE_DIR_LOCAL);
		this.reportPath					=	OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_REPORT);
	}
	
	public void setPlanID(String planID) {
		this.planID = planID;
	}

	public void setExecuteID(String executeID) {
		this.executeID = executeID;
	}
	
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}
	
	public void setExecutePath(String executePath) {
		this.executePath = executePath;
	}
	
	public void setReportPath(String reportPath) {
		this.reportPath = reportPath;
	}

	/**
	 * The package is unpacked and parsed again on every repetition, so each thread gets its own
	 * CaseObject with its own timestamped report path. Parses that return null are skipped, so the
	 * list can be shorter than caseRepeat, and it is empty when caseRepeat is zero or less.
	 */
	public ArrayList<CaseExecutorThread> parseCaseFile(File caseFile, int caseIndexID, int caseRepeat, String language, String appID) {
		ArrayList<CaseExecutorThread> caseExecuteManagerThreads	=	new ArrayList<CaseExecutorThread>();
		
		for(int i=0 ; i<caseRepeat; i++){
			CaseObject caseObject						=	parseFileToCaseObject(caseFile, caseIndexID, language, appID);
			if(caseObject != null){
				CaseExecutorThread caseExecutor					=	getCaseExecuteThreadObject(caseObject);
				caseExecuteManagerThreads.add(caseExecutor);
			}
		}
		
		return caseExecuteManagerThreads;
	}

	/**
	 * Returns null instead of throwing when case.json cannot be parsed, when a known key holds a
	 * value of another type, or when the paths built from taskitemname fall outside the unpacked
	 * folder.
	 */
	public CaseItem parseCaseFile(File caseFile) {
		
		String fileName = caseFile.getName();
		fileName = fileName.replace(".zip", "");
		// For "abc.zip" the contents go to executePath/abc, and filePathWithoutSuffix below names
		// the same folder by dropping the last four characters.
		ZipUtil.unZip(caseFile.getAbsolutePath(), executePath+File.separator+fileName);
		String filePathWithoutSuffix = executePath+File.separator+caseFile.getName().substring(0,caseFile.getName().length()-".zip".length());
		System.out.println("---filePathWithoutSuffix-case.json->"+filePathWithoutSuffix+"/case.json");
		
		String filecontent = FileUtils.ReadFile(filePathWithoutSuffix+"/case.json", "");
		System.out.println("---filecontent-case->"+filecontent);
		
		CaseItem caseItem = new CaseItem();
		JSONObject jo;
		try {
			jo = new JSONObject(filecontent);

			String basestandardnum="";
			String childfilename="";
			boolean configflag=false;
			String createtime="";
			String taskitemname="";
			String testdomain="";
			String version="";
			String casenumber ="";

			// Keys are matched without regard to case and unknown keys are ignored; a missing key
			// keeps its empty or false default. The casts throw ClassCastException if, for
			// example, version is a number, and the general catch then returns null.
			Iterator<?> caseKeys = jo.keys();
			while(caseKeys.hasNext()){
				String key = (String)caseKeys.next();
				if(key.equalsIgnoreCase("basestandardnum")){
					basestandardnum = (String)jo.get(key);
					continue;
				}
				if(key.equalsIgnoreCase("childfilename")){
					childfilename = (String)jo.get(key);
					continue;
				}
				if(key.equalsIgnoreCase("configflag")){
					configflag =  (Boolean)jo.get(key);
					continue;
				}
				if(key.equalsIgnoreCase("createtime")){
					createtime = (String)jo.get(key);
					continue;
				}
				if(key.equalsIgnoreCase("taskitemname")){
					taskitemname = (String)jo.get(key);
					continue;
				}
				if(key.equalsIgnoreCase("testdomain")){
					testdomain = (String)jo.get(key);
					continue;
				}
				if(key.equalsIgnoreCase("version")){
					version = (String)jo.get(key);
					continue;
				}
				if(key.equalsIgnoreCase("casenumber")){
					casenumber = (String)jo.get(key);
					continue;
				}
			}
			
			// With taskitemname "Ping" the paths are <folder>/CasePing.json and
			// <folder>/Pingscript.txt.
			String caseParamPath = filePathWithoutSuffix+File.separator+"Case"+taskitemname+".json";
			String caseScriptPath = filePathWithoutSuffix+File.separator+taskitemname+"script.txt";
			File caseBaseDir = new File(filePathWithoutSuffix);
			// Canonical paths resolve ".." segments, so a taskitemname that climbs out of the
			// unpacked folder throws, and the catch turns that into a null result.
			if(!isInsideDir(caseBaseDir, new File(caseParamPath)) || !isInsideDir(caseBaseDir, new File(caseScriptPath))){
				throw new IllegalArgumentException("invalid taskitemname: " + taskitemname);
			}
			
			caseItem.setBaseStandardNum(basestandardnum);
			caseItem.setChildFileName(childfilename);
			caseItem.setConfigflag(configflag);
			caseItem.setCreatetime(createtime);
			caseItem.setTaskitemname(taskitemname);
			caseItem.setTestDomain(testdomain);
			caseItem.setVersion(version);
			caseItem.setCasenumber(casenumber);
			caseItem.setCaseParamPath(caseParamPath);
			caseItem.setCaseScriptPath(caseScriptPath);
		} catch (JSONException e1) {
			return null;
		}catch (Exception e) {
			return null;
		}
		 
		return caseItem;
	}


	/**
	 * Each input file yields one entry in the same order; parseFileToTaskObject returns an object
	 * even when Task.json is not valid JSON, so no entry is dropped for that reason.
	 */
	public List<TaskObject> parseFilesToTaskObjects(List<File> taskFileList){
		
		List<TaskObject>  taskObject_s = new ArrayList<TaskObject>();
		
		for(File f:taskFileList){
			
			TaskObject taskObject = parseFileToTaskObject(f);
			
			taskObject_s.add(taskObject);
		}
		
		return taskObject_s;
	}
	
	/**
	 * Unpacks the plan zip into the plan execute directory and reads Task.json from it.
	 */
	public TaskObject parseFileToTaskObject(File file) {
		
		String plan_execute_path	=	OTSDirManager.getFullPath(OTSDirManager.OTS_PLAN_EXECUTE_DIR_LOCAL);
		String plan_report_path		=	OTSDirManager.getFullPath(OTSDirManager.OTS_PLAN_REPORT);
		
		String fileName = file.getName();
		fileName = fileName.replace(".zip", "");
		ZipUtil.unZip(file.getAbsolutePath(), plan_execute_path+File.separator+fileName);
		String filePathWithoutSuffix = 
				plan_execute_path+File.separator+file.getName().substring(0,file.getName().length()-".zip".length());
		System.out.println("---filePathWithoutSuffix-->"+filePathWithoutSuffix);
		
		String filecontent = UtilsMethod.ReadFile(filePathWithoutSuffix+"/Task.json");
		System.out.println("---filecontent-->"+filecontent);
		
		TaskObject taskObject = new TaskObject();
		taskObject.setFilePath(file.getAbsolutePath());
		
		// Each header field is read in its own try so a missing or wrongly typed value keeps its
		// default (0, or 1 for interval, execorder and repeattimes) rather than stopping the
		// parse.
		try {
			JSONObject jo = new JSONObject(filecontent);
			//计划 id
			long taskId_long = 0L;
			try{
				taskId_long = jo.getLong("taskid");
			}catch (Exception e) {
			}
			//计划名称
			String taskname_str = "";
			try{
				taskname_str = jo.getString("taskname");
			}catch (Exception e) {
			}
			//计划类型
			int exectype_int = 0;
			try{
				exectype_int = jo.getInt("exectype");
			}catch (Exception e) {
			}
			//计划的执行时间
			long exectime_long = 0L;
			try{
				exectime_long = jo.getLong("exectime");
			}catch (Exception e) {
			}
			//执行结果步骤
			int resultType_int = 0;
			try{
				resultType_int = jo.getInt("resultType");
			}catch (Exception e) {
			}
			//执行过程中的命令互动时间
			int interval_int = 1;
			try{
				interval_int = jo.getInt("interval");
			}catch (Exception e) {
			}
			//用例的执行顺序
			int execorder_int = 1;
			try{
				execorder_int = jo.getInt("execorder");
			}catch (Exception e) {
			}
			//计划重复测试次数
			int repeattimes_int = 1;
			try{
				repeattimes_int = jo.getInt("repeattimes");
			}catch (Exception e) {
			}
			//计划中包含的用例个数
			int taskitemnum_int = 0;
			try{
				taskitemnum_int = jo.getInt("taskitemnum");
			}catch (Exception e) {
			}
			//执行ID
			int excuteid_int = 0;
			try{
				excuteid_int = jo.getInt("excuteid");
			}catch (Exception e) {
			}
			//是否启用心跳，默认0不启用
			int excute_heartbeat = 0;
			try{
				excute_heartbeat = jo.getInt("heartbeat");
			}catch (Exception e) {
			}
			//心跳间隔时间
			int heartbeat_interval = 0;
			try{
				heartbeat_interval = jo.getInt("hbinterval");
			}catch (Exception e) {
			}
			
			// Header values are stored before the taskitem array is read, so if that array is
			// missing the JSONException is caught and the object comes back with its header fields
			// set and no items.
			taskObject.setTaskID(taskId_long);
			taskObject.setTaskname(taskname_str);
			taskObject.setExectype(exectype_int);
			taskObject.setExectime(exectime_long);
			taskObject.setResultType(resultType_int);
			taskObject.setInterval(interval_int);
			taskObject.setExecorder(execorder_int);
			taskObject.setRepeattimes(repeattimes_int);
			taskObject.setTaskitemnum(taskitemnum_int);
			taskObject.setExcuteid(excuteid_int);
			taskObject.setHeartbeat(excute_heartbeat);
			taskObject.setHeartbeatInterval(heartbeat_interval);
			taskObject.setReportPath(plan_report_path);
			taskObject.setZipLogPath(plan_execute_path+File.separator);

			JSONArray taskitems = jo.getJSONArray("taskitem");
			
			for(int j=0;j<taskitems.length();j++){ 
				// TaskItem is an inner class, so each item is created through the TaskObject that
				// owns it.
				TaskObject.TaskItem ti = Objects.requireNonNull(taskObject).new TaskItem();
			    JSONObject everyTaskObject = (JSONObject) taskitems.opt(j); 
				
			    // taskItemid must be a JSON string holding an integer; a numeric JSON value fails
			    // the cast and text that is not a number makes parseInt throw. Neither is a
			    // JSONException, so both leave this method.
			    String everyTaskItem = (String) everyTaskObject.get("taskItemid");
			    String taskitemname_all = (String) everyTaskObject.get("taskitemname");
				String scriptitem = everyTaskObject.getString("scriptitem");
				ti.taskID						=	taskObject.getTaskID();
				ti.taskItemid					=	Integer.parseInt(everyTaskItem);
				ti.taskitemname					=	taskitemname_all;
				ti.scriptitem					=	scriptitem;
				
				String name = ti.scriptitem;
				
				// The case package for an item is looked up by name as <task
				// dir>/<scriptitem>.zip; scriptFile stays null when that file is missing or when
				// the name resolves outside the task directory.
				String caseFileDir_path		=	OTSDirManager.getFullPath(OTSDirManager.OTS_TASK_DIR);
				String caseFile_path		= caseFileDir_path+File.separator+name+".zip";
				File caseFile = new File(caseFile_path);
				if(isInsideDir(new File(caseFileDir_path), caseFile) && caseFile.exists()){
					ti.scriptFile = caseFile;
				}else{
					ti.scriptFile = null;
				}
				
				taskObject.taskItemList.add(ti);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} 
		return taskObject;
	}

	/**
	 * Returns null when the case package does not parse or when dispathCaseCapacity fails;
	 * otherwise it stamps the current plan, execute ID and task name and copies the configuration
	 * flags onto the new CaseObject.
	 */
	private CaseObject parseFileToCaseObject(File file, int caseIndexID, String language, String appID) {
		CaseObject caseObject							=	null;
		
		CaseItem item		=	parseCaseFile(file);
		
		if(item == null){
			caseObject					=	null;
		}else{
			caseObject					=	new CaseObject();
			caseObject.setAppID(appID);
			caseObject.setLanguage(language);
			caseObject.setCaseItem(item);
			caseObject.setPlanID(planID);
			caseObject.setExecuteID(executeID);
			caseObject.setTaskName(taskName);
			caseObject.setCaseIndexID(caseIndexID);
			caseObject.setUploadReportAnyNW(conf.isUploadAnyNetwork());
			caseObject.setUploadReportAuto(conf.isUploadReportAuto());

			caseObject.setMonitorCase(conf.isMonitorWhenTesting());
			caseObject.setCapturePacket(conf.isCapturePacketWhenTesting());
			caseObject.setDeviceInfo(conf.isDeviceInfoWhenTesting());
			
			
			//格式化报告输出路径
			long time 						=	System.currentTimeMillis();
			// One timestamp is used for the report folder and for the monitor and pcap file names,
			// so they belong to the same run. The result is
			// <reportPath>/<planID>/<childFileName>/<formatted time>.
			String path							=	this.reportPath + File.separator + planID + File.separator + caseObject.getCaseItem().getChildFileName() + File.separator + DateFormater.format5(time);
			caseObject.setCaseReportOutputPath(path);
			//报告压缩包的输出路径
			String zippath						=	this.executePath + File.separator;
			caseObject.setCaseReportZipPath(zippath);
			//算例的临时存放路径
			String temppath 					=	Environment.getExternalStorageDirectory() + OTSDirManager.OTS_TEMP_DIR;
			caseObject.setCaseTempPath(temppath);
			//设置测试过程中的临时数据存放路径
			String dataPath 					=	Environment.getExternalStorageDirectory() + OTSDirManager.OTS_DATA_DIR;
			caseObject.setCaseDataPath(dataPath);
			//日志文件的存放路径
			String logpath						= Environment.getExternalStorageDirectory() + OTSDirManager.OTS_LOG_DIR;
			caseObject.setCaseLogPath(logpath);


			//处理监控模块
			if(caseObject.isMonitorCase()){
				//格式化监控输出文件名	PlanID_CaseNO_ExecuteID-Time.monitor.csv
				String monitorReportOutputFileName 	=	this.planID + "_" + item.getBaseStandardNum() + "_" + executeID + "-" + DateFormater.format4(time) + ".monitor.csv";

				SystemMonitorConf monitorConfiguration 		=	new SystemMonitorConf();
				monitorConfiguration.reportFilePath			=	path + File.separator + monitorReportOutputFileName;
				monitorConfiguration.reportZipDirPath		=	zippath;
				monitorConfiguration.recordInterval			=	SystemMonitorExternalSettings.monitor_interval;
				monitorConfiguration.writeReportInterval	=	2;
				monitorConfiguration.isconsum				= 	true;
				monitorConfiguration.isdischarge			= 	true;
				monitorConfiguration.isvillage				= 	true;
				monitorConfiguration.languageCode			=	language;

				// The monitor is only built here and attached to the CaseObject; nothing in this
				// class starts it.
				SystemMonitorExecutor monitorCaseObject			=	new SystemMonitorExecutor(context.get(), monitorConfiguration);

				caseObject.setMonitorCaseObject(monitorCaseObject);
			}

			//处理抓包模块
			if(caseObject.isCapturePacket()){
				//格式化抓包输出文件名	PlanID_CaseNO_ExecuteID-Time.pcap
				
				String capturePacketReportOutputFileName_withoutSuffix 	=	this.planID + "_" + item.getBaseStandardNum() + "_" + executeID + "-" + DateFormater.format4(time);
				PcapConfiguration pcapConfiguration =	new PcapConfiguration();
				// The detail and summary files share one base name and differ only in their
				// suffixes.
				pcapConfiguration.reportDetailFilePath = path + File.separator + capturePacketReportOutputFileName_withoutSuffix + ".pcap.detail.csv";
				pcapConfiguration.reportAbstractFilePath = path + File.separator + capturePacketReportOutputFileName_withoutSuffix + ".pcap.summary.csv";
				pcapConfiguration.reportZipDirPath = zippath;
				
				PcapExecuteObject pcapExecuteObject		= new PcapExecuteObject(context.get(),pcapConfiguration);
				caseObject.setPcapExecuteObject(pcapExecuteObject);
			}
			
			//注册算例类型
			caseObject		=	dispathCaseCapacity(caseObject);
		}
		
		return caseObject;
	}

	/**
	 * The trailing separator keeps a sibling such as /a/bc from passing as inside /a/b, and the
	 * base directory itself does not count as inside. If either path cannot be resolved the check
	 * fails closed and returns false.
	 */
	private static boolean isInsideDir(File baseDir, File file) {
		try {
			String base = baseDir.getCanonicalPath();
			String target = file.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return target.startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The thread is created with no report Handler.
	 */
	private CaseExecutorThread getCaseExecuteThreadObject(CaseObject caseObject) {
		Handler reportHandler			=	null;
		
		return new CaseExecutorThread(context.get(), caseObject, reportHandler);
	}

	/**
	 * Lower-cases taskitemname and maps it to the plugin file and entry class for that test type.
	 * A name that matches no branch leaves both as empty strings, and dial and answer share the
	 * same plugin. Any exception, such as a CaseObject without a CaseItem, is logged and makes the
	 * method return null.
	 */
	private CaseObject dispathCaseCapacity(CaseObject caseObject) {
		String capacity_filename						=	"";
		String capacity_classname						=	"";
		try{
			String taskItemName								=	caseObject.getCaseItem().getTaskitemname().toLowerCase();
			// The constants are compared with equals against the lower-cased name, so a constant
			// holding upper-case letters never matches; the traceroute, libpcap and monitor
			// branches use equalsIgnoreCase instead.
			if(taskItemName.equals(TestTypeManager.OTS_CACAPABILITY_TYPE_SPEEDTEST)){
				capacity_filename	=	"Ots_speedtest.apk";
				capacity_classname	=	"com.evrerel.speedtest.SpeedTestManager";
			}else if(taskItemName.equals(TestTypeManager.OTS_CACAPABILITY_TYPE_PING)){
				capacity_filename	=	"Ots_ping.apk";
				capacity_classname	=	"com.evrerel.ping.PingActivity";
			}else if(taskItemName.equals(TestTypeManager.OTS_CACAPABILITY_TYPE_FTP)){
				capacity_filename	=	"Ots_ftp.apk";
				capacity_classname	=	"com.evrerel.ftp.FtpActivity";
			}else if(taskItemName.equals(TestTypeManager.OTS_CACAPABILITY_TYPE_HTTP)){
				capacity_filename	=	"Ots_http.apk";
				capacity_classname	=	"com.evrerel.http.HttpActivity";
			}else if(taskItemName.equals(TestTypeManager.OTS_CACAPABILITY_TYPE_NETWORKLINGERING)){
				capacity_filename	=	"OTS_NetworkLingering.apk";
				capacity_classname	=	"com.evrerel.networklingering.NetWorkLingeringActivity";
			}else if(taskItemName.equals(TestTypeManager.OTS_CACAPABILITY_TYPE_BROWSE)){
				capacity_filename	=	"Ots_browse.apk";
				capacity_classname	=	"com.evrerel.browse.WebActivity";
			}else if(taskItemName.equals(TestTypeManager.OTS_CACAPABILITY_TYPE_SMS)){
				capacity_filename	=	"OTS_SMS.apk";
				capacity_classname	=	"com.evrerel.sms.MainActivity";
			}else if(taskItemName.equals(TestTypeManager.OTS_CACAPABILITY_TYPE_MMS)){
				capacity_filename	=	"OTS_MMS.apk";
				capacity_classname	=	"com.evrerel.mms.MainActivity";
			}else if(taskItemName.equals(TestTypeManager.OTS_CACAPABILITY_TYPE_DIAL)){
				capacity_filename	=	"OTS_Phone.apk";
				capacity_classname	=	"com.evrerel.phone.MainActivity";
			}else if(taskItemName.equals(TestTypeManager.OTS_CACAPABILITY_TYPE_ANSWER)){
				capacity_filename	=	"OTS_Phone.apk";
				capacity_classname	=	"com.evrerel.phone.MainActivity";
			}else if(taskItemName.equals(TestTypeManager.OTS_CACAPABILITY_TYPE_EMAIL)){
				capacity_filename	=	"Ots_email.apk";
				capacity_classname	=	"com.evrerel.email.EmailActivity";
			}else if(taskItemName.equals(TestTypeManager.OTS_CACAPABILITY_TYPE_IFLY)){
				capacity_filename	=	"OTS_Lingxi.apk";
				capacity_classname	=	"com.evrerel.lingxi.LingxiActivity";
			}else if(taskItemName.equals(TestTypeManager.OTS_CACAPABILITY_TYPE_PCAP)){
				capacity_filename	=	"OTS_PCAP.apk";
				capacity_classname	=	"com.evrerel.ots_cap.MainActivity";
			}else if (taskItemName.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_TRACEROUTE)) {
				capacity_filename = "OTS_TraceRoute.jar";
				capacity_classname = "com.evrerel.ots.plugin.traceroute.OTSTraceRoutePlug";
			}else if(taskItemName.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_LIBPCAP)){
				capacity_filename = "OTS_LibPCAP.apk";
				capacity_classname = "com.chinamobile.otscatchpacket.LaunchActivity";
			}else if(taskItemName.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_MONITOR)){
				capacity_filename = "OTS_Monitor.apk";
				capacity_classname = "com.evrerel.monitor.CasesMonitor";
			}else if (taskItemName.equals("newdial")) {
				capacity_filename = "OTS_NewPhone.apk";
				capacity_classname = "com.chinamobile.ots.newcall.MainActivity";
			}else if (taskItemName.equals("newanswer")) {
				capacity_filename = "OTS_NewPhone.apk";
				capacity_classname = "com.chinamobile.ots.newcall.MainActivity";
			}
		}catch(Exception e){
			OTSLog.e("", "111---dispathCaseCapacity---exception-->"+e.getMessage());
			caseObject					=	null;
			return caseObject;
		}
		
		caseObject.setCaseCapacityFileName(capacity_filename);
		caseObject.setCaseCapacityClassName(capacity_classname);

		return caseObject;
	}
}
