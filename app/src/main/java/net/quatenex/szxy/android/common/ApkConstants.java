/*
 * Holds fixed data for opening or installing other Android apps. For most apps it gives a download
 * URL and a package name, and for some also a local file name, tied together by a shared prefix or
 * suffix in the constant names. The class is abstract and has only static fields, so it is used
 * without an instance.
 */
package net.quatenex.szxy.android.common;

/**
 * apk常量
 * 
 */
public abstract class ApkConstants {

	/**
	 * Each APKNAME value equals the last path segment of the matching download URL, so a
	 * downloaded file gets the name the code expects.
	 */
	public static final String APKNAME_WXCS = "wirelessCity.apk";
	public static final String DOWNLOAD_WXCS = "http://mx.uwxsx.cn/wxcscity/wirelessCity.apk";
	public static final String PKG_WXCS = "com.skyarm.WirelessCity";
	public static final String APKNAME_YDWB = "cmweibo_web.apk";
	public static final String DOWNLOAD_YDWB = "http://wap.139.10086.cn:82/android/cmweibo_web.apk";
	public static final String PKG_YDWB = "cn.cmcc.t";
	
	public static final String DOWNLOAD_139 = "http://pushemail.10086.cn/event/static/sys/139PE_Android_5.73.apk";
	/**
	 * Holds a URI scheme prefix, not a download address or a package name.
	 */
	public static final String URL_139 = "com.leadtone.pushemail://";
	public static final String PKG_139 = "cn.cj.pe";
	public static final String APKNAME_139 = "139PE_Android_5.73.apk";
	public static final String APKNAME_GXT = "gxt_android.apk";
	public static final String DOWNLOAD_GXT = "http://www.cmccgxt.com/gxtclient/apk/gxt_android.apk";
	public static final String PKG_GXT = "com.huilin.gxt.view";
	public static final String HDCP_DOWNLOAD_URL = "http://file.wanpeng.com/appstore/apk4ap/WPTestPhone.apk";
	/**
	 * Same package text as QKCP_PKG, so a lookup by package name cannot tell these two apps apart.
	 */
	public static final String HDCP_PKG = "com.linghong.activity";
	public static final String KLXT_DOWNLOAD_URL = "http://www.dadashi.cn/app/GetAPPFile";
	public static final String KLXT_PKG = "com.tianying.xuequyouer.activity";
	public static final String HDYY_DOWNLOAD_URL = "http://file.wanpeng.com/appstore/apk4ap/WPEnglish.apk";
	public static final String HDYY_PKG = "com.aispeech.wptalk";
	public static final String QKCP_DOWNLOAD_URL = "http://hpnx.hsxue.com/AllSbuject_Nx_Apk.apk";
	public static final String QKCP_PKG = "com.linghong.activity";
	public static final String QZYT_PKG = "com.qinzicp.client";
	public static final String QZTS_DOWNLOAD_URL = "http://wap.cmread.com/tingmedia/apk/heTingShu_2.1.3_L0040041.apk";
	public static final String BBZX_DOWNLOAD_URL = "http://203.0.113.1/apk/CloudClient.apk";
	public static final String BBZX_PKG = "com.ancda.cloud";
	public static final String QQT_PKG = "com.mlocso.qinqingtong";
	public static final String QQT_DOWNLOAD_URL = "http://203.0.113.2:8372/amnmsg/friendsdown?sysVersion=Android&compId=19&versId=30&shareId=xx";
	public static final String E_COACH_PKG = "com.efudao";
	public static final String E_COACH_DOWNLOAD_URL = "http://one.efudao.cn/android/sx/efudao.apk";
	/**
	 * Despite the PKG suffix this holds a URI-style value with a scheme, like URL_139, not a
	 * dotted package name.
	 */
	public static final String HJY_E_COACH_PKG = "appefudao://mobile";
	/**
	 * Built once, when the class loads, from Constants.UPDATE_APK_PATH, so it sits in the same
	 * storage folder as other downloads; its file name matches the end of QKCP_DOWNLOAD_URL.
	 */
	public static final String QKCP_FILENAME = Constants.UPDATE_APK_PATH + "AllSbuject_Nx_Apk.apk";
	public static final String XYJ_PKG = "com.talrorel.school.add";
	public static final String XYJ_DOWNLOAD_URL = "http://dl.talrorel.com.cn/app/apk/xiaoyuan_xxtshxYDY.apk";
}
