/*
 * Holds the server endpoint URLs as static strings, first built from the GlobalConf server
 * settings and then rewritten by the update methods when an address changes. Each URL is a string
 * built once, so changing IP or PORT does not change URLs that were already built. Each setter
 * rewrites only its own group of URLs.
 */
package com.chinamobile.ots.saga.url;

import com.chinamobile.ots.conf.GlobalConf;

public class SagaUrl {
	/**
	 * Copied once when the class loads, so later changes to GlobalConf are not seen unless
	 * updateIPAndPort is called.
	 */
	public static String IP = GlobalConf.ServerConfiguration.ctpServerIP;
	public static String PORT = GlobalConf.ServerConfiguration.ctpServerPort;
	public static String REPORT_UPLOAD_IP = GlobalConf.ServerConfiguration.reportServerIP;
	public static String REPORT_UPLOAD_PORT = GlobalConf.ServerConfiguration.reportServerPort;

	public static String DEVICE_ONLINE_CHECK_SERVER = "http://" + IP + ":" + PORT + "/ctp/device/service/loginCase.do";
	public static final String BAUDU_WEB_API_URL = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&output=json&location=";
	public static final String COMMON_TOOL_DETAIL_URL = "http://203.0.113.11:8282/ostore/ots/classification/appDetail.html?packageName=";
	public static String UENETWORKREPAIRTOOL = "http://203.0.113.12/OpenTestingSystem/uerepair/1.0/release/uenetworkrepairtool_1.0.0.apk";
	/**
	 * Built from the IP and PORT values at load time. updateIPAndPort leaves it unchanged, and
	 * only updateRemoteTaskState rewrites it.
	 */
	public static String REMOTE_TASK_STATE_UPLOAD = "http://" + SagaUrl.IP + ":" + SagaUrl.PORT + "/ctp/device/updateDeviceByJson.do";

	/**
	 * LoginUrl
	 *
	 */
	public static class LoginUrl {
		public static String LOGIN = "http://" + IP + ":" + PORT + "/ctp/service/loginCase.do";
	}

	/**
	 * ResourceUpdateUrl
	 *
	 */
	public static class ResourceUpdateUrl {
		/**
		 * A nested class is loaded on its first use, so these URLs read IP and PORT as they stand
		 * at that moment.
		 */
		public static String SERVER_INFO = "http://" + IP + ":" + PORT + "/ctp/getServerInfo.do?type=";
		public static String DEVICE_INFO = "http://" + IP + ":" + PORT + "/ctp/device/findDeviceInfor.do?deviceModel=";
		public static String ROOT_ORGS = "http://" + IP + ":" + PORT + "/ctp/orginfo/v3/query/getRootOrgs.do?cmp=";
		public static String VIDEO_LIST = "http://" + IP + ":" + PORT + "/ctp/sagav3/resource/getGlobalRes.do?type=videolist_";
		public static String WEB_LIST = "http://" + IP + ":" + PORT + "/ctp/sagav3/resource/getGlobalRes.do?type=weblist_";

		/**
		 * Uses its own ip and port and does not change IP or PORT, so the resource URLs can point
		 * to a different server than the login URLs.
		 */
		public static void updateResourceUrl(String ip, String port) {
			String root = "http://" + ip + ":" + port;
			SERVER_INFO = root + "/ctp/getServerInfo.do?type=";
			DEVICE_INFO = root + "/ctp/device/findDeviceInfor.do?deviceModel=";
			ROOT_ORGS = root + "/ctp/orginfo/v3/query/getRootOrgs.do?cmp=";
			VIDEO_LIST = root + "/ctp/sagav3/resource/getGlobalRes.do?type=videolist_";
			WEB_LIST = root + "/ctp/sagav3/resource/getGlobalRes.do?type=weblist_";
		}
	}

	/**
	 * SyncCasesUrl
	 *
	 */
	public static class SyncCasesUrl {
		public static String SYNCCASE = "http://" + IP + ":" + PORT + "/ctp/service/syncCases.do";
	}

	/**
	 * VersionManagerUrl
	 *
	 */
	public static class VersionManagerUrl {
		public static String VERSION = "http://" + IP + ":" + PORT + "/ctp/service/getVersion.do";
	}

	/**
	 * LicenseUrl
	 *
	 */
	public static class LicenseUrl {
		public static String LICENSE_APPLY = "http://" + IP + ":" + PORT + "/ctp/license/apply.do";
		public static String LICENSE_INFO_OBTAIN = "http://" + IP + ":" + PORT + "/ctp/license/getRegisterInfo.do?";
	}

	/**
	 * MosURL
	 *
	 */
	public static class MosURL {
		public static final String MOS_IP = "203.0.113.10";
		public static final String MOS_PORT = "7515";
		public static final String URL_MOSCHECK = "http://" + MOS_IP + ":" + MOS_PORT + "/ctp/getSpecifiedFile";
		public static final String URL_MOSCHECK_SCORE = "http://" + MOS_IP + ":" + MOS_PORT + "/ctp/getMOSFilesInfo";

	}

	/**
	 * Replaces the whole URL, including its path, not just the host and port.
	 */
	public static void updateCheckIPAndPort(String url) {
		DEVICE_ONLINE_CHECK_SERVER = url;
	}
	
	/**
	 * CTP服务器地址设置 
	 * @param ip
	 * @param port
	 * 
	 */
	public static void updateIPAndPort(String ip, String port) {
		// IP and PORT are set first because the lines below build their URLs from these fields.
		IP = ip;
		PORT = port;
		LoginUrl.LOGIN = "http://" + IP + ":" + PORT + "/ctp/service/loginCase.do";
		SyncCasesUrl.SYNCCASE = "http://" + IP + ":" + PORT + "/ctp/service/syncCases.do";
		VersionManagerUrl.VERSION = "http://" + IP + ":" + PORT + "/ctp/service/getVersion.do";
		LicenseUrl.LICENSE_APPLY = "http://" + IP + ":" + PORT + "/ctp/license/apply.do";
		LicenseUrl.LICENSE_INFO_OBTAIN = "http://" + IP + ":" + PORT + "/ctp/license/getRegisterInfo.do?";
	}

	public static void updateRemoteTaskState(String ip, String port) {
		REMOTE_TASK_STATE_UPLOAD = "http://" + ip + ":" + port + "/ctp/device/updateDeviceByJson.do";
	}
	
	public static void updateReportIPAndPort(String url) {
		if (url == null || !url.contains("http://")) {
			return;
		}
		String container = url.split("http://")[1];
		container = container.split("/")[0];
		String[] containers = container.split(":");
		updateReportIPAndPort(containers[0], containers.length > 1 ? containers[1] : "80");
	}

	/**
	 * Sets only the report host and port fields and builds no URL strings.
	 */
	public static void updateReportIPAndPort(String ip, String port) {
		REPORT_UPLOAD_IP = ip;
		REPORT_UPLOAD_PORT = port;
	}
}
