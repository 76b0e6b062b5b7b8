/*
 * Holds the table names and CREATE TABLE statements for the automated-test report database: a
 * summary table for each task and each tool run, monitoring, traffic and stay tables, and one
 * results table per test type. getTableCommands gathers the statements to run when a database is
 * created, using the second-version layouts for the task and tool record tables. Each statement
 * starts with create table if not exists, so running the list against an existing database adds
 * missing tables but never changes a table that is already there.
 */
package com.chinamobile.ots.engine.auto.db.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户保存自动化测试 执行单条用例记录
 */
public class ReportDBSqlFactory {
	// 表的名字,记录每一次测试执行的详细服务指标
	public static final String T_TaskRecordInfo = "t_taskrecordinfo";// 记录本次任务的摘要和服务指标
	/**
	 * These names are spliced straight into the SQL text below, so each must stay a valid
	 * identifier; renaming one makes the next creation pass build a new empty table and leaves any
	 * existing table under the old name untouched.
	 */
	public static final String T_ToolRecordInfo = "t_toolrecordinfo";// 记录工具的本次摘要
	public static final String T_Monitor = "t_monitor";// 专项测试中的实时监控数据表
	public static final String T_TrafficInfo = "t_trafficinfo"; // 专项测试中的流量统计表
	public static final String T_StayInfo = "t_stayinfo"; // 专项测试中网络驻留时间表
	public static final String T_Speedtest = "t_speedtest"; // 测速任务表
	public static final String T_Browse = "t_browse"; // 浏览任务表
	public static final String T_HttpDownload = "t_httpdownload"; // HTTP下载任务表
	public static final String T_HttpUpload = "t_httpupload"; // HTTP上传任务表
	public static final String T_Ping = "t_ping"; // Ping任务表
	public static final String T_Dns = "t_dns"; // DNS任务表
	public static final String T_Dial = "t_dial"; // Dial任务表
	public static final String T_Answer = "t_answer"; // 被叫任务表
	public static final String T_Sms = "t_sms"; // Sms任务表
	public static final String T_Mms = "t_mms"; // Mms任务表
	public static final String T_Email = "t_email"; // Email任务表
	public static final String T_Video = "t_video"; // Video任务表

	/**
	 * Returns a fresh list of 17 statements on each call; no statement refers to another table, so
	 * their order carries no dependency.
	 */
	public static List<String> getTableCommands() {
		List<String> commandsList = new ArrayList<String>();
		// The DBv2 builders are used rather than the private first-version ones, so a new database
		// gets recordtype and appid in the task table and appid in the tool table.
		commandsList.add(getTaskRecordInfoTableCommandsDBv2());
		commandsList.add(getToolRecordInfoTableCommandsDBv2());
		commandsList.add(getTrafficInfoTableCommands());
		commandsList.add(getStayInfoTableCommands());
		commandsList.add(getSpeedtestTableCommands());
		commandsList.add(getWebBrowerTableCommands());
		commandsList.add(getHttpDownloadCommands());
		commandsList.add(getHttpUploadCommands());
		commandsList.add(getPingCommands());
		commandsList.add(getSMSCommands());
		commandsList.add(getMMSCommands());
		commandsList.add(getDialCommands());
		commandsList.add(getAnswerCommands());
		commandsList.add(getEmailCommands());
		commandsList.add(getVideoCommands());
		commandsList.add(getDnsCommands());
		commandsList.add(getMonitorCommands());
		return commandsList;
	}

	/**
	 * First-version task summary layout; it lacks the recordtype and appid columns of the DBv2
	 * statement and is not added by getTableCommands.
	 */
	private static String getTaskRecordInfoTableCommands() {
		String createTable = "create table if not exists " + T_TaskRecordInfo
				+ "(id VARCHAR(64) PRIMARY KEY,time LONG,"
				+ "duration LONG,type TEXT,"
				+ "staynetwork TEXT,"
				+ "trafficnetwork TEXT,"
				+ "uplink DOUBLE,"
				+ "downlink DOUBLE,"
				+ "gpscoordinate TEXT,"
				+ "storge LONG,"
				+ "successrate TEXT)";
		return createTable;
	}

	/**
	 * First-version tool summary layout, the same as the DBv2 one except that it has no appid
	 * column.
	 */
	private static String getToolRecordInfoTableCommands() {
		String createTable = "create table if not exists " + T_ToolRecordInfo
				+ "(id VARCHAR(64) PRIMARY KEY,time TEXT,type TEXT,"
				+ "network TEXT,"
				+ "kpi TEXT,"
				+ "p1 TEXT,"
				+ "p2 TEXT,"
				+ "p3 TEXT,"
				+ "p4 TEXT,"
				+ "reportPath TEXT)";
		return createTable;
	}
	
	/**
	 * 第二版创建数据库
	 */
	public static String getTaskRecordInfoTableCommandsDBv2() {
		// Because of if not exists, a t_taskrecordinfo table already created from the
		// first-version layout keeps its old columns; this statement does not add recordtype or
		// appid to it.
		String createTable = "create table if not exists " + T_TaskRecordInfo
				+ "(id VARCHAR(64) PRIMARY KEY,time LONG,"
				+ "duration LONG,type TEXT,"
				+ "staynetwork TEXT,"
				+ "trafficnetwork TEXT,"
				+ "uplink DOUBLE,"
				+ "downlink DOUBLE,"
				+ "gpscoordinate TEXT,"
				+ "storge LONG,"
				+ "successrate TEXT,"
				+ "recordtype Integer,"//类型
				+ "appid TEXT)";
		return createTable;
	}
	
	/**
	 * 第二版
	 */
	public static String getToolRecordInfoTableCommandsDBv2() {
		// Adds appid after reportPath; as with the task table, an existing tool table is not
		// altered by this statement.
		String createTable = "create table if not exists " + T_ToolRecordInfo
				+ "(id VARCHAR(64) PRIMARY KEY,time TEXT,type TEXT,"
				+ "network TEXT,"
				+ "kpi TEXT,"
				+ "p1 TEXT,"
				+ "p2 TEXT,"
				+ "p3 TEXT,"
				+ "p4 TEXT,"
				+ "reportPath TEXT,"
				+ "appid TEXT)";
		return createTable;
	}

	private static String getTrafficInfoTableCommands() {
		// The 3G downlink column is named download3G while its siblings use downlink, so code that
		// reads it by name must use that spelling.
		String createTable = "create table if not exists " + T_TrafficInfo
				+ "(id VARCHAR(64) PRIMARY KEY,"
				+ "date TEXT,"
				+ "uplink2G DOUBLE,"
				+ "downlink2G DOUBLE,"
				+ "uplink3G DOUBLE,"
				+ "download3G DOUBLE,"
				+ "uplink4G DOUBLE,"
				+ "downlink4G DOUBLE,"
				+ "uplinkwifi DOUBLE,"
				+ "downlinkwifi DOUBLE)";
		return createTable;
	}

	private static String getStayInfoTableCommands() {
		// Stay times for 2G, 3G and LTE are LONG columns, keyed by id, next to a date stored as
		// text.
		String createTable = "create table if not exists " + T_StayInfo + "("
				+ "id VARCHAR(64) PRIMARY KEY,"
				+ "date TEXT,stay2G"
				+ " LONG,stay3G LONG,"
				+ "stayLTE LONG)";
		return createTable;
	}

	private static String getSpeedtestTableCommands() {
		String createTable = "create table if not exists " + T_Speedtest + "("
				+ "id VARCHAR(64) PRIMARY KEY,"
				+ "time LONG,duration"
				+ " DOUBLE,delay DOUBLE,"
				+ "uploadSpeed DOUBLE,"
				+ "downloadSpeed DOUBLE)";
		return createTable;
	}

	private static String getWebBrowerTableCommands() {
		String createTable = "create table if not exists " + T_Browse + "("
				+ "id VARCHAR(64) PRIMARY KEY,"
				+ "time LONG,runTime"
				+ " DOUBLE,successRate DOUBLE,"
				+ "avgDelay DOUBLE,"
				+ "avgEightyDelay DOUBLE)";
		return createTable;
	}

	private static String getHttpDownloadCommands() {
		String createTable = "create table if not exists " + T_HttpDownload
				+ "(id VARCHAR(64) PRIMARY KEY,"
				+ "time LONG,"
				+ "fileSize DOUBLE,"
				+ "delay DOUBLE,"
				+ "duration DOUBLE,"
				+ "avgSpeed DOUBLE)";
		return createTable;
	}

	private static String getHttpUploadCommands() {
		// Unlike the download table, time is declared TEXT here, so upload and download rows hold
		// time in different column types.
		String createTable = "create table if not exists " + T_HttpUpload + "("
				+ "id VARCHAR(64) PRIMARY KEY,"
				+ "time TEXT,"
				+ "fileSize DOUBLE,"
				+ "delay DOUBLE,"
				+ "duration DOUBLE,"
				+ "avgSpeed DOUBLE)";
		return createTable;
	}

	private static String getPingCommands() {
		String createTable = "create table if not exists " + T_Ping + "("
				+ "id VARCHAR(64) PRIMARY KEY,"
				+ "time LONG,addressCounts"
				+ " DOUBLE,testCounts DOUBLE,"
				+ "successRate DOUBLE,"
				+ "avgDelay DOUBLE)";
		return createTable;
	}

	private static String getSMSCommands() {
		// The SMS and MMS tables have the same columns (target, counts, successRate, avgDelay) and
		// differ only in table name.
		String createTable = "create table if not exists " + T_Sms + "("
				+ "id VARCHAR(64) PRIMARY KEY,time"
				+ " LONG,target TEXT,counts"
				+ " DOUBLE,successRate DOUBLE,"
				+ "avgDelay DOUBLE)";
		return createTable;
	}

	private static String getMMSCommands() {
		String createTable = "create table if not exists " + T_Mms + "("
				+ "id VARCHAR(64) PRIMARY KEY,time"
				+ " LONG,target TEXT,counts"
				+ " DOUBLE,successRate DOUBLE,"
				+ "avgDelay DOUBLE)";
		return createTable;
	}

	private static String getDialCommands() {
		// Dial stores duration as TEXT, while counts and the timing values are DOUBLE.
		String createTable = "create table if not exists " + T_Dial + "("
				+ "id VARCHAR(64) PRIMARY KEY,"
				+ "time LONG,duration TEXT,"
				+ "counts DOUBLE,"
				+ "successRate DOUBLE,"
				+ "connectingTime DOUBLE,"
				+ "continuingTime DOUBLE)";
		return createTable;
	}

	private static String getAnswerCommands() {
		String createTable = "create table if not exists " + T_Answer + "("
				+ "id VARCHAR(64) PRIMARY KEY,"
				+ "time LONG,duration"
				+ " TEXT,testState TEXT,"
				+ "successRate DOUBLE,counts"
				+ " DOUBLE)";
		return createTable;
	}

	private static String getEmailCommands() {
		String createTable = "create table if not exists " + T_Email + "("
				+ "id VARCHAR(64) PRIMARY KEY,"
				+ "time LONG,sendAddress"
				+ " TEXT,mailSize DOUBLE,"
				+ "successRate DOUBLE,avgSpeed"
				+ " DOUBLE)";
		return createTable;
	}

	private static String getVideoCommands() {
		String createTable = "create table if not exists " + T_Video + "("
				+ "id VARCHAR(64) PRIMARY KEY,"
				+ "time LONG,loadDelay"
				+ " DOUBLE,bufferCounts DOUBLE,"
				+ "firstBufferTime DOUBLE,"
				+ "totalBufferTime DOUBLE)";
		return createTable;
	}

	private static String getDnsCommands() {
		String createTable = "create table if not exists " + T_Dns + "("
				+ "id VARCHAR(64) PRIMARY KEY,"
				+ "time LONG,addressCounts"
				+ " DOUBLE,duration DOUBLE,"
				+ "successRate DOUBLE,avgDelay"
				+ " DOUBLE)";
		return createTable;
	}

	private static String getMonitorCommands() {
		// Monitor rows hold CPU and memory figures plus downlink and uplink totals; the CPU column
		// is spelled cpuAug as written.
		String createTable = "create table if not exists " + T_Monitor + "("
				+ "id VARCHAR(64) PRIMARY KEY,"
				+ "time LONG,type TEXT,"
				+ "cpuAug DOUBLE,"
				+ "memAvg DOUBLE,"
				+ "downlinkTotal DOUBLE,"
				+ "uplinkTotal DOUBLE)";
		return createTable;
	}

}
