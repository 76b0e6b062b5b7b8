/*
 * Builds the CREATE TABLE statements for five map-report tables, which getTableCommands returns
 * for a caller to run. Each one uses "if not exists", so running them again leaves existing tables
 * and rows alone, but a column change here does not alter a table that already exists. Each table
 * has an id VARCHAR(64) primary key. The test tables share time, type, location and radio columns,
 * followed by columns specific to each test.
 */
package com.evrerel.report.map.db.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 地图测试记录的建表语句（列名与bean的字段名相同）
 */
public class ReportMapSqlFactory {
	/**
	 * Table names used both in the statements and by code that queries these tables.
	 */
	public static final String T_Download = "t_download";
	public static final String T_Ping = "t_ping";
	public static final String T_Speedtest = "t_speedtest";
	public static final String T_Surfing = "t_surfing";
	public static final String T_BDMapMessage = "t_bdmapmessage";

	/**
	 * Order is download, ping, speedtest, surfing, bdmapmessage; no statement refers to another
	 * table.
	 */
	public static List<String> getTableCommands() {
		List<String> commandsList = new ArrayList<String>();
		commandsList.add(getTDownloadCommands());
		commandsList.add(getTPingCommands());
		commandsList.add(getTSpeedtestCommands());
		commandsList.add(getTSurfingCommands());
		commandsList.add(getBDMapMessageCommands());
		return commandsList;
	}

	/**
	 * lat and lon are DOUBLE; every other measurement, including numbers such as fileSize and
	 * speed_avg, is stored as TEXT.
	 */
	private static String getTDownloadCommands() {
		return "create table if not exists " + T_Download
				+ "(id VARCHAR(64) PRIMARY KEY,additional TEXT,time TEXT,type TEXT,lat DOUBLE,lon DOUBLE,network TEXT,cityInfo TEXT,streetInfo TEXT,lte_rsrp TEXT,lte_sinr TEXT,lte_ta TEXT,lte_pci TEXT,tdscdma_rscp TEXT,tdscdma_ci TEXT,tdscdma_nodeBnumber TEXT,gsm_rxlev TEXT,gsm_ci TEXT,gsm_lac TEXT,gsm_cid TEXT,webAddress TEXT,fileSize TEXT,successRate TEXT,delay_avg TEXT,speed_avg TEXT,speed_max TEXT)";
	}

	/**
	 * Adds the ping target, success rate and maximum, minimum and average delay after the shared
	 * columns.
	 */
	private static String getTPingCommands() {
		return "create table if not exists " + T_Ping
				+ "(id VARCHAR(64) PRIMARY KEY,additional TEXT,time TEXT,type TEXT,lat DOUBLE,lon DOUBLE,network TEXT,cityInfo TEXT,streetInfo TEXT,lte_rsrp TEXT,lte_sinr TEXT,lte_ta TEXT,lte_pci TEXT,tdscdma_rscp TEXT,tdscdma_ci TEXT,tdscdma_nodeBnumber TEXT,gsm_rxlev TEXT,gsm_ci TEXT,gsm_lac TEXT,gsm_cid TEXT,pingAddress TEXT,successRate TEXT,delay_max TEXT,delay_min TEXT,delay_avg TEXT)";
	}

	/**
	 * Adds delay and the maximum and average upload and download speeds after the shared columns.
	 */
	private static String getTSpeedtestCommands() {
		return "create table if not exists " + T_Speedtest
				+ "(id VARCHAR(64) PRIMARY KEY,additional TEXT,time TEXT,type TEXT,lat DOUBLE,lon DOUBLE,network TEXT,cityInfo TEXT,streetInfo TEXT,lte_rsrp TEXT,lte_sinr TEXT,lte_ta TEXT,lte_pci TEXT,tdscdma_rscp TEXT,tdscdma_ci TEXT,tdscdma_nodeBnumber TEXT,gsm_rxlev TEXT,gsm_ci TEXT,gsm_lac TEXT,gsm_cid TEXT,delay TEXT,uploadMax TEXT,uploadAvg TEXT,downloadMax TEXT,downloadAvg TEXT)";
	}

	/**
	 * Uses camelCase radio columns (lteRsrp rather than lte_rsrp) and puts id and the shared
	 * columns last; names must match exactly when rows are written or read.
	 */
	private static String getTSurfingCommands() {
		return "create table if not exists " + T_Surfing
				+ "(network TEXT,cityInfo TEXT,streetInfo TEXT,lteRsrp TEXT,lteSinr TEXT,lteTa TEXT,ltePci TEXT,tdscdmaRscp TEXT,tdscdmaCi TEXT,tdscdmaNodeBnumber TEXT,gsmRxlev TEXT,gsmCi TEXT,gsmLac TEXT,gsmCid TEXT,webAddress TEXT,loadTime TEXT,successRate TEXT,speedAvg TEXT,id VARCHAR(64) PRIMARY KEY,additional TEXT,time TEXT,type TEXT,lat DOUBLE,lon DOUBLE)";
	}

	/**
	 * Stores bdlat and bdlon as TEXT, unlike the DOUBLE lat and lon of the test tables.
	 */
	private static String getBDMapMessageCommands() {
		return "create table if not exists " + T_BDMapMessage
				+ "(id VARCHAR(64) PRIMARY KEY,bdlat TEXT,bdlon TEXT,location TEXT,city TEXT,province TEXT)";
	}
}
