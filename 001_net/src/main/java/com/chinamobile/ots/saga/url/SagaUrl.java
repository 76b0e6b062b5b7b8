package com.chinamobile.ots.saga.url;

public class SagaUrl {
	public static String IP = "203.0.113.10";
	public static String PORT = "80";
	public static String REPORT_UPLOAD_IP = "203.0.113.10";
	public static String REPORT_UPLOAD_PORT = "9000";

	public static String DEVICE_ONLINE_CHECK_SERVER = "http://203.0.113.10/ctp/device/service/loginCase.do";
	public static final String BAUDU_WEB_API_URL = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&output=json&location=";
	public static final String COMMON_TOOL_DETAIL_URL = "http://203.0.113.11:8282/ostore/ots/classification/appDetail.html?packageName=";
	public static String UENETWORKREPAIRTOOL = "http://203.0.113.12/OpenTestingSystem/uerepair/1.0/release/uenetworkrepairtool_1.0.0.apk";
	public static String REMOTE_TASK_STATE_UPLOAD = "http://" + SagaUrl.IP + ":" + SagaUrl.PORT + "/ctp/device/updateDeviceByJson.do";

	/**
	 * LoginUrl
	 *
	 */
	public static class LoginUrl {
		public static String LOGIN = "http://" + IP + ":" + PORT + "/ctp/service/loginCase.do";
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
		IP = ip;
		PORT = port;
		LoginUrl.LOGIN = "http://" + IP + ":" + PORT + "/ctp/service/loginCase.do";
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
		updateReportIPAndPort(containers[0], containers[1]);
	}

	public static void updateReportIPAndPort(String ip, String port) {
		REPORT_UPLOAD_IP = ip;
		REPORT_UPLOAD_PORT = port;
	}
}
