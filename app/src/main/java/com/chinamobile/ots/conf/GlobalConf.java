/*
 * Keeps process-wide settings as mutable public static fields grouped in nested classes. Any code
 * may read or overwrite them at run time, with no synchronization and no persistence, so they
 * return to these defaults when the process restarts.
 */
package com.chinamobile.ots.conf;

/**
 * 全局配置
 */
public class GlobalConf {

	/**
	 * CTP服务器调试类型：0、1为固定调试服务器；2为正式环境（服务器取自配置和服务器列表）；3为只检测CTP端口连通
	 */
	public static int DebugCTPType = 2;

	/**
	 * 是否使用内置能力（复制assets中的能力插件）
	 */
	public static boolean isUseInnerCapacity = false;

	/**
	 * 是否使用默认的CTP服务器列表（资源ctpServer_list）
	 */
	public static boolean isUseDefaultCTPServers = true;

	/**
	 * 快速测试执行界面是否刷新执行结果列表
	 */
	public static boolean isRefershQuickTestListview = true;

	/**
	 * 服务器地址配置，SagaUrl的初始地址取自这里
	 */
	public static class ServerConfiguration {
		/**
		 * Both the CTP and report servers default to the loopback host on port 18083, and ports
		 * are kept as strings.
		 */
		public static String ctpServerIP = "127.0.0.1";
		public static String ctpServerPort = "18083";
		public static String reportServerIP = "127.0.0.1";
		public static String reportServerPort = "18083";
	}

	/**
	 * 基本配置
	 */
	public static class BasicConfiguration {
		public static boolean isUploadReportAuto = true;
		public static boolean isUploadAnyNetwork = true;
		public static boolean isMonitorWhenTesting = false;
		public static boolean isCapturePacketWhenTesting = false;
		public static boolean isAutoStartAppWhenBooting_value = false;
		public static boolean isAutoStartTestWhenBooting_value = true;
		public static int showRateOfProgress = 80;
		/**
		 * Phone numbers and the description default to empty strings, not null, so readers can
		 * concatenate them without a null check.
		 */
		public static String selfphonenumber = "";
		public static String targetphonenumber = "";
		public static String testDescription = "";
	}

	/**
	 * 私有配置
	 */
	public static class PrivateConfiguration {
		public static boolean isUseDefaultSpeedtestServers = true;
	}
}
