/*
 * Defines named string constants for each test capability, each pairing a type keyword with a
 * five-digit ID string. It also provides static converters that move between the ID, the type and
 * a localized display name. convertTestID2Type matches an ID exactly and returns its type,
 * convertTestType2ID matches a type ignoring case and returns its ID, and convertTestType2CHN
 * reads the display name from Android string resources through the given Context.
 * convertTestID2CHN chains the first and third, so an ID reaches its display name by way of its
 * type. Nothing is stored between calls, so the converters can run in any order; unmatched input
 * falls back to "unknown" or to R.string.unknow.
 */
package com.chinamobile.ots.conf;

import android.content.Context;

import com.chinamobile.ots.library.R;

/**
 * Every member is static, so callers use the class name and need no instance. The converters
 * repeat the same pairs as separate if-else chains. A new capability needs its TYPE and ID
 * constants plus a branch in both convertTestID2Type and convertTestType2ID for the two to map
 * back and forth, and a branch in convertTestType2CHN if it should get its own display name.
 */
public class TestTypeManager {

	// 普通等级
	public final static String OTS_CACAPABILITY_TYPE_UNKNOWN = "unknown"; // 未知
	/**
	 * Holds the same text as the type constant above, "unknown", so the fallback reads alike in
	 * both directions: convertTestID2Type accepts "unknown" as an ID and returns "unknown", and
	 * convertTestType2ID returns this value for any type it does not recognize.
	 */
	public final static String OTS_CACAPABILITY_ID_UNKNOWN = "unknown"; // 未知
	/**
	 * ID strings keep their leading zeros and are compared as text, so "1001" would not match this
	 * entry and would come back as "unknown".
	 */
	public final static String OTS_CACAPABILITY_TYPE_SPEEDTEST = "speedtest"; // Internet测速
	/**
	 * convertTestType2CHN shows this type with R.string.network_speed.
	 */
	public final static String OTS_CACAPABILITY_ID_SPEEDTEST = "01001"; // Internet测速
	public final static String OTS_CACAPABILITY_TYPE_BROWSE = "browse"; // Internet浏览
	public final static String OTS_CACAPABILITY_ID_BROWSE = "02001"; // Internet浏览
	/**
	 * Both ID converters handle this type, but convertTestType2CHN has no branch for it, so its
	 * display name comes out as R.string.unknow. The same holds for weibo, ott, tcp, udp, monitor
	 * and mtu below.
	 */
	public final static String OTS_CACAPABILITY_TYPE_VIDEO = "video"; // Internet视频
	public final static String OTS_CACAPABILITY_ID_VIDEO = "02011"; // Internet视频
	public final static String OTS_CACAPABILITY_TYPE_WEIBO = "weibo"; // 微博业务
	public final static String OTS_CACAPABILITY_ID_WEIBO = "02031"; // 微博业务
	public final static String OTS_CACAPABILITY_TYPE_OTT = "ott"; // OTTApk测速
	public final static String OTS_CACAPABILITY_ID_OTT = "02041"; // OTTApk测速
	/**
	 * In convertTestType2CHN this type reads its display name from R.string.lingxi.
	 */
	public final static String OTS_CACAPABILITY_TYPE_IFLY = "ifly";
	public final static String OTS_CACAPABILITY_ID_IFLY = "02100";
	public final static String OTS_CACAPABILITY_TYPE_HTTP = "http"; // HTTP下载
	public final static String OTS_CACAPABILITY_ID_HTTP = "03001"; // HTTP下载
	public final static String OTS_CACAPABILITY_TYPE_FTP = "ftp"; // FTP文件传输
	public final static String OTS_CACAPABILITY_ID_FTP = "03002"; // FTP文件传输
	public final static String OTS_CACAPABILITY_TYPE_TCP = "tcp"; // TCP链接
	public final static String OTS_CACAPABILITY_ID_TCP = "03003"; // TCP链接
	public final static String OTS_CACAPABILITY_TYPE_UDP = "udp"; // UDP链接
	public final static String OTS_CACAPABILITY_ID_UDP = "03004"; // UDP链接
	/**
	 * This pair is distinct from SystemMonitor ("63006") and SignalMonitor ("62003"). The type
	 * converters compare whole strings, so the shared word does not cause a false match.
	 */
	public final static String OTS_CACAPABILITY_TYPE_MONITOR = "monitor"; // 场景监控
	public final static String OTS_CACAPABILITY_ID_MONITOR = "04001"; // 场景监控
	public final static String OTS_CACAPABILITY_TYPE_DNS = "dns"; // DNS解析
	public final static String OTS_CACAPABILITY_ID_DNS = "04003"; // DNS解析
	public final static String OTS_CACAPABILITY_TYPE_TRACEROUTE = "traceroute"; // Traceroute
	public final static String OTS_CACAPABILITY_ID_TRACEROUTE = "04004"; // Traceroute
	public final static String OTS_CACAPABILITY_TYPE_MTU = "mtu"; // MTU测试
	public final static String OTS_CACAPABILITY_ID_MTU = "04005"; // MTU测试
	public final static String OTS_CACAPABILITY_TYPE_PING = "ping"; // Ping
	public final static String OTS_CACAPABILITY_ID_PING = "04002"; // Ping
	/**
	 * The converters match and return the value "reside" for ID "04006", and convertTestType2CHN
	 * shows it with R.string.network_host.
	 */
	public final static String OTS_CACAPABILITY_TYPE_NETWORKLINGERING = "reside"; // 网络驻留
	public final static String OTS_CACAPABILITY_ID_NETWORKLINGERING = "04006"; // 网络驻留
	public final static String OTS_CACAPABILITY_TYPE_EMAIL = "email"; // 邮件传输
	/**
	 * This ID is declared among the 04xxx entries but lies in the 03xxx range. Declaration order
	 * has no effect on any converter.
	 */
	public final static String OTS_CACAPABILITY_ID_EMAIL = "03005"; // 邮件传输
	public final static String OTS_CACAPABILITY_TYPE_DIAL = "dial"; // 电话呼叫
	public final static String OTS_CACAPABILITY_ID_DIAL = "05001"; // 电话呼叫
	public final static String OTS_CACAPABILITY_TYPE_ANSWER = "answer"; // 电话接听
	public final static String OTS_CACAPABILITY_ID_ANSWER = "05004"; // 电话接听
	public final static String OTS_CACAPABILITY_TYPE_SMS = "sms"; // 短信发送
	public final static String OTS_CACAPABILITY_ID_SMS = "05002"; // 短信发送
	public final static String OTS_CACAPABILITY_TYPE_MMS = "mms"; // 彩信发送
	public final static String OTS_CACAPABILITY_ID_MMS = "05003"; // 彩信发送

	/**
	 * pcap and libpcap keep separate IDs ("07001" and "07002"), but convertTestType2CHN gives both
	 * the same R.string.network_pcap name, so the displayed name alone cannot tell them apart.
	 */
	public final static String OTS_CACAPABILITY_TYPE_PCAP = "pcap";// pcap数据采集
	public final static String OTS_CACAPABILITY_ID_PCAP = "07001";// pcap数据采集
	public final static String OTS_CACAPABILITY_TYPE_LIBPCAP = "libpcap";// pcap数据采集
	public final static String OTS_CACAPABILITY_ID_LIBPCAP = "07002";// pcap数据采集

	public final static String OTS_CACAPABILITY_TYPE_DRIVETEST = "drivetest"; // 路测工具

	/**
	 * The pair "04007" and "drivetest" maps both ways, and the display name is
	 * R.string.driver_test.
	 */
	public final static String OTS_CACAPABILITY_ID_DRIVETEST = "04007"; // 路测工具

	/**
	 * The new dial and answer types have their own IDs in the 08xxx range. They share display
	 * names with the older dial and answer types (R.string.making_calls and
	 * R.string.telephone_answering), so only the ID or type separates them.
	 */
	public final static String OTS_CACAPABILITY_TYPE_DIAL_NEW = "dial_new"; // 新的电话呼叫
	public final static String OTS_CACAPABILITY_TYPE_ANSWER_NEW = "answer_new"; // 新的电话接听
	public final static String OTS_CACAPABILITY_ID_DIAL_NEW = "08001"; // 电话呼叫
	public final static String OTS_CACAPABILITY_ID_ANSWER_NEW = "08002"; // 电话接听

	/**
	 * This ID has no matching type constant and no branch in any converter.
	 * convertTestID2Type("02200") therefore returns "unknown", and convertTestID2CHN gives
	 * R.string.unknow.
	 */
	public final static String OTS_CACAPABILITY_ID_HEVIDEO = "02200";

	// Quick Test
	public final static String OTS_CACAPABILITY_TYPE_QUICKTEST = "QuickTest";
	/**
	 * "QuickTest" is mixed case. convertTestID2Type returns it exactly as written, while the
	 * type-keyed converters accept it in any casing.
	 */
	public final static String OTS_CACAPABILITY_ID_QUICKTEST = "61000";

	// Diagnosis
	public final static String OTS_CACAPABILITY_TYPE_DEVICEINFO = "DeviceInfo";
	/**
	 * The types from here on are mixed case and are returned as written, e.g. "62002" becomes
	 * "CellNetwork". convertTestType2CHN and convertTestType2ID lowercase their input and compare
	 * ignoring case, so "cellnetwork" or "CELLNETWORK" reach the same branch.
	 */
	public final static String OTS_CACAPABILITY_TYPE_CELLNETWORK = "CellNetwork";
	public final static String OTS_CACAPABILITY_TYPE_SIGNALMONITOR = "SignalMonitor";
	public final static String OTS_CACAPABILITY_TYPE_WIFIINFO = "WifiInfo";
	public final static String OTS_CACAPABILITY_TYPE_WIFICHANNEL = "WifiChannel";
	public final static String OTS_CACAPABILITY_TYPE_WIFISIGNAL = "WifiSignal";
	public final static String OTS_CACAPABILITY_TYPE_APPSTATE = "AppState";
	public final static String OTS_CACAPABILITY_TYPE_RESOURCEANALYSIS = "ResourceAnalysis";

	/**
	 * All eight diagnosis IDs map both ways and each has its own diagnosis_*_title display string
	 * in convertTestType2CHN.
	 */
	public final static String OTS_CACAPABILITY_ID_DEVICEINFO = "62001";
	public final static String OTS_CACAPABILITY_ID_CELLNETWORK = "62002";
	public final static String OTS_CACAPABILITY_ID_SIGNALMONITOR = "62003";
	public final static String OTS_CACAPABILITY_ID_WIFIINFO = "63001";
	public final static String OTS_CACAPABILITY_ID_WIFICHANNEL = "63002";
	public final static String OTS_CACAPABILITY_ID_WIFISIGNAL = "63003";
	public final static String OTS_CACAPABILITY_ID_APPSTATE = "63004";
	public final static String OTS_CACAPABILITY_ID_RESOURCEANALYSIS = "63005";

	// Data Store
	public final static String OTS_CACAPABILITY_TYPE_STOREBUILTIN = "StoreBuiltIn";
	public final static String OTS_CACAPABILITY_TYPE_STOREDOWNLOAD = "StoreDownload";
	public final static String OTS_CACAPABILITY_TYPE_STOREUPDATE = "StoreUpdate";
	/**
	 * The three store types display as R.string.discovery_preset, R.string.discovery_download and
	 * R.string.discovery_update.
	 */
	public final static String OTS_CACAPABILITY_ID_STOREBUILTIN = "64001";
	public final static String OTS_CACAPABILITY_ID_STOREDOWNLOAD = "64002";
	public final static String OTS_CACAPABILITY_ID_STOREUPDATE = "64003";

	// Report and About
	public final static String OTS_CACAPABILITY_TYPE_REPORT = "Report";
	public final static String OTS_CACAPABILITY_TYPE_ABOUT = "About";
	/**
	 * Report displays as R.string.MyTest and About as R.string.About_titleText.
	 */
	public final static String OTS_CACAPABILITY_ID_REPORT = "65001";
	public final static String OTS_CACAPABILITY_ID_ABOUT = "65002";

	// System monitor
	public final static String OTS_CACAPABILITY_TYPE_SYSTEMMONITOR = "SystemMonitor";
	/**
	 * SystemMonitor has a branch in each of the three type-keyed chains and displays as
	 * R.string.diagnosis_monitor_title.
	 */
	public final static String OTS_CACAPABILITY_ID_SYSTEMMONITOR = "63006";

	/**
	 * Both ID converters handle the four UI types, but convertTestType2CHN has no branch for them,
	 * so each displays as R.string.unknow. Their IDs differ from the manual ones only in the
	 * hundreds digit, e.g. "63108" versus "63008".
	 */
	public final static String OTS_CACAPABILITY_TYPE_SPEEDTEST_UI = "SpeedtestUI";
	public final static String OTS_CACAPABILITY_ID_SPEEDTEST_UI = "63108";
	public final static String OTS_CACAPABILITY_TYPE_BROWSE_UI = "BrowseUI";
	public final static String OTS_CACAPABILITY_ID_BROWSE_UI = "63109";
	public final static String OTS_CACAPABILITY_TYPE_PING_UI = "PingUI";
	public final static String OTS_CACAPABILITY_ID_PING_UI = "63110";
	public final static String OTS_CACAPABILITY_TYPE_DNS_UI = "DNSUI";
	public final static String OTS_CACAPABILITY_ID_DNS_UI = "63111";

	// 手工测试项
	public final static String OTS_CACAPABILITY_TYPE_SPEEDTEST_MANUAL = "SpeedtestManual";
	/**
	 * The manual types reuse other titles for display: SpeedtestManual uses
	 * recommended_speedtest_title, BrowseManual uses recommended_website_test_title, PingManual
	 * uses diagnosis_ping_title, DNSManual uses dns_title and VideoManual uses video_test.
	 */
	public final static String OTS_CACAPABILITY_ID_SPEEDTEST_MANUAL = "63008";
	public final static String OTS_CACAPABILITY_TYPE_BROWSE_MANUAL = "BrowseManual";
	public final static String OTS_CACAPABILITY_ID_BROWSE_MANUAL = "63009";
	public final static String OTS_CACAPABILITY_TYPE_PING_MANUAL = "PingManual";
	public final static String OTS_CACAPABILITY_ID_PING_MANUAL = "63010";
	public final static String OTS_CACAPABILITY_TYPE_DNS_MANUAL = "DNSManual";
	public final static String OTS_CACAPABILITY_ID_DNS_MANUAL = "63011";
	public final static String OTS_CACAPABILITY_TYPE_VIDEO_MANUAL = "VideoManual";
	public final static String OTS_CACAPABILITY_ID_VIDEO_MANUAL = "63012";

	// Handover
	public final static String OTS_CACAPABILITY_TYPE_HANDOVER = "Handover";
	/**
	 * Handover maps to "63007" both ways and displays as R.string.diagnosis_change_title.
	 */
	public final static String OTS_CACAPABILITY_ID_HANDOVER = "63007";

	// 后台监控
	public final static String OTS_CACAPABILITY_TYPE_SLIENTMONITOR = "SlientMonitor";
	/**
	 * The converters match the value exactly as spelled here, "SlientMonitor", so any other
	 * spelling gets "unknown" from convertTestType2ID. convertTestType2CHN has no branch for it,
	 * so it displays as R.string.unknow.
	 */
	public final static String OTS_CACAPABILITY_ID_SLIENTMONITOR = "09001";
	
	/**
	 * Both ID converters map this type to and from "09002", but convertTestType2CHN has no branch,
	 * so it displays as R.string.unknow.
	 */
	public final static String OTS_CACAPABILITY_TYPE_NANTONGMONITOR = "NantongMonitor";
	public final static String OTS_CACAPABILITY_ID_NANTONGMONITOR = "09002";
	

	/**
	 * 把测试ID转换为type
	 *
	 * @param testID 测试ID
	 * @return 测试type
	 */
	public static String convertTestID2Type(String testID) {

		// Stays "unknown" for null, for empty input and for any ID with no branch below, such as
		// "02200" or a made-up "99999".
		String testType = "unknown";
		// Null is checked before any equals call, so a null ID returns the fallback instead of
		// throwing.
		if (testID == null || testID.equals("")) {
			return testType;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_SPEEDTEST)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_SPEEDTEST;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_BROWSE)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_BROWSE;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_VIDEO)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_VIDEO;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_WEIBO)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_WEIBO;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_OTT)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_OTT;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_IFLY)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_IFLY;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_HTTP)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_HTTP;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_FTP)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_FTP;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_TCP)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_TCP;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_UDP)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_UDP;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_MONITOR)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_MONITOR;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_DNS)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_DNS;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_TRACEROUTE)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_TRACEROUTE;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_MTU)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_MTU;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_PING)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_PING;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_NETWORKLINGERING)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_NETWORKLINGERING;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_EMAIL)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_EMAIL;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_DIAL)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_DIAL;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_ANSWER)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_ANSWER;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_SMS)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_SMS;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_MMS)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_MMS;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_PCAP)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_PCAP;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_LIBPCAP)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_LIBPCAP;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_DRIVETEST)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_DRIVETEST;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_DIAL_NEW)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_DIAL_NEW;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_ANSWER_NEW)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_ANSWER_NEW;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_QUICKTEST)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_QUICKTEST;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_DEVICEINFO)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_DEVICEINFO;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_CELLNETWORK)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_CELLNETWORK;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_SIGNALMONITOR)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_SIGNALMONITOR;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_WIFIINFO)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_WIFIINFO;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_WIFICHANNEL)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_WIFICHANNEL;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_WIFISIGNAL)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_WIFISIGNAL;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_APPSTATE)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_APPSTATE;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_RESOURCEANALYSIS)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_RESOURCEANALYSIS;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_STOREBUILTIN)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_STOREBUILTIN;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_STOREDOWNLOAD)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_STOREDOWNLOAD;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_STOREUPDATE)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_STOREUPDATE;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_REPORT)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_REPORT;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_ABOUT)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_ABOUT;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_SYSTEMMONITOR)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_SYSTEMMONITOR;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_SPEEDTEST_MANUAL)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_SPEEDTEST_MANUAL;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_BROWSE_MANUAL)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_BROWSE_MANUAL;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_PING_MANUAL)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_PING_MANUAL;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_DNS_MANUAL)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_DNS_MANUAL;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_VIDEO_MANUAL)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_VIDEO_MANUAL;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_HANDOVER)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_HANDOVER;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_SLIENTMONITOR)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_SLIENTMONITOR;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_NANTONGMONITOR)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_NANTONGMONITOR;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_TYPE_UNKNOWN)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_UNKNOWN;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_SPEEDTEST_UI)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_SPEEDTEST_UI;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_BROWSE_UI)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_BROWSE_UI;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_PING_UI)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_PING_UI;
		} else if (testID.equals(TestTypeManager.OTS_CACAPABILITY_ID_DNS_UI)) {
			testType = TestTypeManager.OTS_CACAPABILITY_TYPE_DNS_UI;
		}
		// The result is one of the TYPE constants in its declared case, or "unknown".
		return testType;
	}

	/**
	 * 把测试Type转换为中文
	 *
	 * @param context 用于读取字符串资源
	 * @param testType 测试type
	 * @return 测试名称
	 */
	public static String convertTestType2CHN(Context context, String testType) {

		// Only null or empty input returns this literal. It is not a string resource, so that case
		// is not localized.
		String testTypeCHN = "unknown";

		// This return comes before any use of the context, so a null Context is tolerated only for
		// null or empty types. Every other path calls context.getString.
		if (testType == null || testType.equals("")) {
			return testTypeCHN;

		}

		else {
			// The comparisons below ignore case anyway, so "DeviceInfo", "deviceinfo" and
			// "DEVICEINFO" all reach the same branch.
			testType = testType.toLowerCase();
		}

		// 普通等级
		if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_SPEEDTEST)) {
			// Each branch reads its name through Context.getString, so the text follows the app's
			// resources for the current configuration.
			testTypeCHN = context.getString(R.string.network_speed);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_BROWSE)) {
			testTypeCHN = context.getString(R.string.browse);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_IFLY)) {
			testTypeCHN = context.getString(R.string.lingxi);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_HTTP)) {
			testTypeCHN = context.getString(R.string.http);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_FTP)) {
			testTypeCHN = context.getString(R.string.ftp);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_DNS)) {
			testTypeCHN = context.getString(R.string.dns);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_TRACEROUTE)) {
			testTypeCHN = context.getString(R.string.traceroute);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_PING)) {
			testTypeCHN = context.getString(R.string.ping);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_NETWORKLINGERING)) {
			testTypeCHN = context.getString(R.string.network_host);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_EMAIL)) {
			testTypeCHN = context.getString(R.string.mail);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_DIAL)) {
			// "dial" and "dial_new" both read R.string.making_calls, and "answer" and "answer_new"
			// both read R.string.telephone_answering.
			testTypeCHN = context.getString(R.string.making_calls);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_ANSWER)) {
			testTypeCHN = context.getString(R.string.telephone_answering);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_SMS)) {
			testTypeCHN = context.getString(R.string.send_sms);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_MMS)) {
			testTypeCHN = context.getString(R.string.send_mms);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_PCAP)) {
			// pcap and libpcap read the same resource, so the two types show an identical name.
			testTypeCHN = context.getString(R.string.network_pcap);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_LIBPCAP)) {
			testTypeCHN = context.getString(R.string.network_pcap);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_DRIVETEST)) {
			testTypeCHN = context.getString(R.string.driver_test);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_DIAL_NEW)) {
			testTypeCHN = context.getString(R.string.making_calls);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_ANSWER_NEW)) {
			testTypeCHN = context.getString(R.string.telephone_answering);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_QUICKTEST)) {
			testTypeCHN = context.getString(R.string.recommended_quick_test_title);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_DEVICEINFO)) {
			testTypeCHN = context.getString(R.string.diagnosis_device_title);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_CELLNETWORK)) {
			testTypeCHN = context.getString(R.string.diagnosis_inter_title);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_SIGNALMONITOR)) {
			testTypeCHN = context.getString(R.string.diagnosis_signal_title);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_WIFIINFO)) {
			testTypeCHN = context.getString(R.string.diagnosis_wifi_title);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_WIFICHANNEL)) {
			testTypeCHN = context.getString(R.string.diagnosis_channel_title);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_WIFISIGNAL)) {
			testTypeCHN = context.getString(R.string.diagnosis_wifihotspot_title);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_APPSTATE)) {
			testTypeCHN = context.getString(R.string.diagnosis_application_title);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_RESOURCEANALYSIS)) {
			testTypeCHN = context.getString(R.string.diagnosis_resources_title);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_STOREBUILTIN)) {
			testTypeCHN = context.getString(R.string.discovery_preset);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_STOREDOWNLOAD)) {
			testTypeCHN = context.getString(R.string.discovery_download);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_STOREUPDATE)) {
			testTypeCHN = context.getString(R.string.discovery_update);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_REPORT)) {
			testTypeCHN = context.getString(R.string.MyTest);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_ABOUT)) {
			testTypeCHN = context.getString(R.string.About_titleText);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_SYSTEMMONITOR)) {
			testTypeCHN = context.getString(R.string.diagnosis_monitor_title);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_SPEEDTEST_MANUAL)) {
			testTypeCHN = context.getString(R.string.recommended_speedtest_title);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_BROWSE_MANUAL)) {
			testTypeCHN = context.getString(R.string.recommended_website_test_title);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_PING_MANUAL)) {
			// PingManual takes the diagnosis ping title rather than a manual-specific string.
			testTypeCHN = context.getString(R.string.diagnosis_ping_title);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_DNS_MANUAL)) {
			testTypeCHN = context.getString(R.string.dns_title);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_HANDOVER)) {
			testTypeCHN = context.getString(R.string.diagnosis_change_title);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_VIDEO_MANUAL)) {
			testTypeCHN = context.getString(R.string.video_test);
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_UNKNOWN)) {
			// The explicit unknown branch and the final else read the same resource. Any unmatched
			// type, e.g. "video" or "SpeedtestUI", therefore shows as R.string.unknow.
			testTypeCHN = context.getString(R.string.unknow);
		} else {
			testTypeCHN = context.getString(R.string.unknow);
		}
		// The result is never null for non-empty input, because every branch assigns a resource
		// string.
		return testTypeCHN;
	}

	/**
	 * 把测试Type转换为ID
	 *
	 * @param testType 测试type
	 * @return 测试ID
	 */
	public static String convertTestType2ID(String testType) {

		// This value is returned unchanged only for null or empty input.
		String testID = "unknown";
		// equalsIgnoreCase("") is true only for the empty string, so this is a plain emptiness
		// check.
		if (testType == null || testType.equalsIgnoreCase("")) {
			return testID;
		} else {
			// This empty placeholder is never returned, because every branch below, including the
			// final else, overwrites it.
			testID = "";
			// The lowercased input still matches the mixed-case constants because each comparison
			// ignores case. For example, "DEVICEINFO" becomes "deviceinfo" and yields "62001".
			testType = testType.toLowerCase();
		}

		// 普通等级
		if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_SPEEDTEST)) {
			// No two type constants are equal ignoring case, so the first match is the only match
			// and branch order does not matter.
			testID = TestTypeManager.OTS_CACAPABILITY_ID_SPEEDTEST;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_BROWSE)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_BROWSE;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_VIDEO)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_VIDEO;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_WEIBO)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_WEIBO;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_OTT)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_OTT;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_IFLY)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_IFLY;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_HTTP)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_HTTP;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_FTP)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_FTP;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_TCP)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_TCP;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_UDP)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_UDP;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_MONITOR)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_MONITOR;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_DNS)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_DNS;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_TRACEROUTE)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_TRACEROUTE;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_MTU)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_MTU;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_PING)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_PING;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_NETWORKLINGERING)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_NETWORKLINGERING;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_EMAIL)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_EMAIL;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_DIAL)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_DIAL;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_ANSWER)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_ANSWER;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_SMS)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_SMS;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_MMS)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_MMS;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_PCAP)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_PCAP;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_LIBPCAP)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_LIBPCAP;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_DRIVETEST)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_DRIVETEST;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_DIAL_NEW)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_DIAL_NEW;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_ANSWER_NEW)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_ANSWER_NEW;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_QUICKTEST)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_QUICKTEST;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_DEVICEINFO)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_DEVICEINFO;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_CELLNETWORK)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_CELLNETWORK;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_SIGNALMONITOR)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_SIGNALMONITOR;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_WIFIINFO)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_WIFIINFO;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_WIFICHANNEL)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_WIFICHANNEL;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_WIFISIGNAL)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_WIFISIGNAL;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_APPSTATE)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_APPSTATE;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_RESOURCEANALYSIS)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_RESOURCEANALYSIS;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_STOREBUILTIN)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_STOREBUILTIN;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_STOREDOWNLOAD)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_STOREDOWNLOAD;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_STOREUPDATE)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_STOREUPDATE;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_REPORT)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_REPORT;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_ABOUT)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_ABOUT;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_SYSTEMMONITOR)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_SYSTEMMONITOR;
		}

		else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_SPEEDTEST_MANUAL)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_SPEEDTEST_MANUAL;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_BROWSE_MANUAL)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_BROWSE_MANUAL;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_PING_MANUAL)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_PING_MANUAL;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_DNS_MANUAL)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_DNS_MANUAL;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_VIDEO_MANUAL)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_VIDEO_MANUAL;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_HANDOVER)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_HANDOVER;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_SLIENTMONITOR)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_SLIENTMONITOR;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_NANTONGMONITOR)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_NANTONGMONITOR;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_UNKNOWN)) {
			// TYPE_UNKNOWN and ID_UNKNOWN both hold "unknown", so this branch returns the same as
			// the final else.
			testID = TestTypeManager.OTS_CACAPABILITY_TYPE_UNKNOWN;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_SPEEDTEST_UI)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_SPEEDTEST_UI;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_BROWSE_UI)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_BROWSE_UI;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_PING_UI)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_PING_UI;
		} else if (testType.equalsIgnoreCase(TestTypeManager.OTS_CACAPABILITY_TYPE_DNS_UI)) {
			testID = TestTypeManager.OTS_CACAPABILITY_ID_DNS_UI;
		} else {
			// Any unrecognized type, e.g. "weibo2", returns "unknown".
			testID = TestTypeManager.OTS_CACAPABILITY_ID_UNKNOWN;
		}
		// For every type that convertTestID2Type can return, this gives back the ID that produced
		// it, e.g. "04002" becomes "ping" and then "04002" again.
		return testID;
	}

	/**
	 * 把测试ID转换为Name
	 *
	 * @param context 用于读取字符串资源
	 * @param testID 测试ID
	 * @return 测试名称
	 */
	public static String convertTestID2CHN(Context context, String testID) {

		// This step turns null, empty and unmatched IDs into "unknown", so the type handed on is
		// never null or empty.
		String testTypeEN = TestTypeManager.convertTestID2Type(testID);
		// Because the type is never empty, the lookup always reaches a resource and needs a
		// non-null context. convertTestID2CHN(context, null) gives R.string.unknow, whereas
		// convertTestType2CHN(context, null) returns the literal "unknown". For example, "62001"
		// becomes "DeviceInfo", then "deviceinfo", then R.string.diagnosis_device_title.
		return TestTypeManager.convertTestType2CHN(context, testTypeEN);
	}

}
