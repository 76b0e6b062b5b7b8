/*
 * Tracks one tool run as a row in the report database. recordBeginningAction inserts a row with
 * time, type, network and app id. insertKpiToDB sets the KPI on that row, and
 * recordEndingActionIntoDB writes the report paths and then forgets the row. The row object is
 * kept between calls, so they run in that order on one instance. When recording is off or no
 * database is available, every method does nothing.
 */
package com.chinamobile.ots.engine.auto.db.util;

import android.content.Context;

import com.chinamobile.ots.util.common.NetworkUtil;
import com.evrerel.report.map.db.annotation.PrimaryKeyID;
import com.evrerel.report.map.db.annotation.TableName;

import java.util.UUID;

/**
 * 把一次工具执行（监控等）的摘要记录到 t_toolrecordinfo
 */
public class UserBehaviorMonitor {
	private Context context;
	private boolean isRecordToDB = false;
	/**
	 * This is the current row, which is null before the first call and after the ending call.
	 */
	private ToolRecordInfo record = null;

	public UserBehaviorMonitor(Context context, boolean isRecordToDB) {
		this.context = context;
		this.isRecordToDB = isRecordToDB;
	}

	/**
	 * 开始时插入一条记录
	 */
	public void recordBeginningAction(String typeID) {
		if (!isRecordToDB || ReportDBCRUDUtil.getInstance() == null)
			return;
		record = new ToolRecordInfo();
		record.setId(UUID.randomUUID().toString());
		record.setTime(System.currentTimeMillis() + "");
		record.setType(typeID);
		record.setNetwork(NetworkUtil.getCurrentConnectedNetworkType(context));
		record.setAppid(context.getPackageName());
		ReportDBCRUDUtil.getInstance().insert(record, true);
	}

	/**
	 * 记录KPI
	 */
	public void insertKpiToDB(String kpi, long startTime) {
		if (!isRecordToDB || ReportDBCRUDUtil.getInstance() == null)
			return;
		// If no row was started, a new one is inserted with only id, time, app id and KPI. It is
		// kept so that a later ending call updates it.
		if (record == null) {
			record = new ToolRecordInfo();
			record.setId(UUID.randomUUID().toString());
			record.setTime(startTime + "");
			record.setAppid(context.getPackageName());
			record.setKpi(kpi);
			ReportDBCRUDUtil.getInstance().insert(record, true);
		} else {
			record.setKpi(kpi);
			ReportDBCRUDUtil.getInstance().updateByPrimaryKey(record, true);
		}
	}

	/**
	 * 结束时写入报告路径
	 */
	public void recordEndingActionIntoDB(String[] reportPaths) {
		if (!isRecordToDB || ReportDBCRUDUtil.getInstance() == null || record == null)
			return;
		StringBuilder sb = new StringBuilder();
		// Paths are joined with semicolons, so (a, b) gives a;b, and a null array gives an empty
		// string.
		if (reportPaths != null) {
			for (String path : reportPaths) {
				if (sb.length() > 0)
					sb.append(';');
				sb.append(path);
			}
		}
		record.setReportPath(sb.toString());
		ReportDBCRUDUtil.getInstance().updateByPrimaryKey(record, true);
		// The row is cleared so that a later KPI call starts a new row instead of changing this
		// finished one.
		record = null;
	}

	/**
	 * t_toolrecordinfo 的一行
	 */
	@TableName(name = ReportDBSqlFactory.T_ToolRecordInfo)
	public static class ToolRecordInfo {
		@PrimaryKeyID
		private String id;
		private String time;
		private String type;
		private String network;
		private String kpi;
		private String reportPath;
		private String appid;

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getNetwork() {
			return network;
		}

		public void setNetwork(String network) {
			this.network = network;
		}

		public String getKpi() {
			return kpi;
		}

		public void setKpi(String kpi) {
			this.kpi = kpi;
		}

		public String getReportPath() {
			return reportPath;
		}

		public void setReportPath(String reportPath) {
			this.reportPath = reportPath;
		}

		public String getAppid() {
			return appid;
		}

		public void setAppid(String appid) {
			this.appid = appid;
		}
	}
}
