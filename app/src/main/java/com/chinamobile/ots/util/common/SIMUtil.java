/*
 * Reads SIM and phone-network details from TelephonyManager and turns them into display strings,
 * using "N/A", "--" or "" when a value is missing or unrecognised. getOperatorInfo maps the IMSI
 * prefix to an operator label, and getSIMType builds on that label, also consulting NetworkUtil
 * for one operator group. getMCCByIMSI and getMNCByIMSI work on an IMSI string passed in and fall
 * back to the caller's default.
 */
package com.chinamobile.ots.util.common;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM相关信息的工具类
 * 
 *
 */
public class SIMUtil {
	
	/**
	 * 用户卡的串码
	 * 
	 * @param context
	 * @return
	 */
	public static String getSimSerialNumber(Context context) {
		TelephonyManager telephoneManager = (TelephonyManager) context.
				getSystemService(Context.TELEPHONY_SERVICE);
		// 用户卡的串码
		String SimSerialNumber = "";
		// A null or an empty serial both become "N/A"; the getter is called again for each test
		// and for the returned value.
		if ((telephoneManager.getSimSerialNumber()==null)||
				("".equals(telephoneManager.getSimSerialNumber()))) {
			SimSerialNumber = "N/A";
		}else {
			SimSerialNumber = telephoneManager.getSimSerialNumber();
		}
		return SimSerialNumber;
	}
	
	/**
	 * 获取IMSI
	 * 
	 * @param context
	 * @return
	 */
	public static String getIMSI(Context context) {
		TelephonyManager telephoneManager = (TelephonyManager) context.
				getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = "";
		// Only null is replaced; an empty subscriber ID is returned as is.
		if (telephoneManager.getSubscriberId()==null) {
			imsi = "N/A";
		}else {
			imsi = telephoneManager.getSubscriberId();
		}
		return imsi;
	}
	
	/**
	 * 根据IMSI获取移动国家代码
	 * 
	 * @param IMSI
	 * @param disableV 解析失败所使用的默认值
	 * @return
	 */
	public static String getMCCByIMSI(String IMSI, String disableV) {
		String MCC = disableV;
		// IMSIs shorter than 13 characters give the fallback; otherwise the first three digits are
		// taken, so "460001234567890" yields "460".
		if (IMSI != null && IMSI.length() >= 13) {
			try {
				MCC = IMSI.substring(0, 3);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return MCC;
	}
	
	/**
	 * 根据IMSI获取移动网络码
	 * 
	 * @param IMSI
	 * @param disableV 解析失败所使用的默认值
	 * @return
	 */
	public static String getMNCByIMSI(String IMSI, String disableV) {
		String MNC = disableV;
		// Takes exactly two characters after the country code, so "460001234567890" yields "00".
		if (IMSI != null && IMSI.length() >= 13) {
			try {
				MNC = IMSI.substring(3, 5);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return MNC;
	}
	
	/**
	 * 获取SIM卡的类型
	 * 
	 * @param context
	 * @return
	 */
	public static String getSIMType(Context context) {
		// SIM卡类型
		String SIMType = "";
		// getOperatorInfo never returns null, so contains always has a string to test; the label
		// is read again for each branch. Only the CUCC labels depend on the network type, where
		// anything other than "2G" or "3G" leaves the result empty.
		if (getOperatorInfo(context).contains("CMCC")) {
			SIMType = "SIM";
		} else if (getOperatorInfo(context).contains("CUCC")) {
			if ("2G".equals(NetworkUtil.getCurrentConnectedNetworkType(context))) {
				SIMType = "SIM";
			}else if ("3G".equals(NetworkUtil.getCurrentConnectedNetworkType(context))) {
				SIMType = "USIM";
			}
		} else if (getOperatorInfo(context).contains("CTCC")) {
			SIMType = "UIM";
		}
		return SIMType;
	}
	
	/**
	 * 通过电话的类型判断SIM卡图
	 * 
	 * @param context
	 * @return
	 */
	public static String getSIMStandard(Context context) {
		// 获取手机的类型
		TelephonyManager telephoneManager = (TelephonyManager) context.
				getSystemService(Context.TELEPHONY_SERVICE);
		int type = telephoneManager.getPhoneType();
		String nPhoneType="";
		// Phone types not listed fall to default and give an empty string.
		switch(type){      
		case TelephonyManager.PHONE_TYPE_GSM:         
			nPhoneType = "GSM";
		break;
		case TelephonyManager.PHONE_TYPE_CDMA:
			nPhoneType = "CDMA";
		break;
		case TelephonyManager.PHONE_TYPE_NONE: 
			nPhoneType = "none";
		break;
		case TelephonyManager.PHONE_TYPE_SIP: 
			nPhoneType = "SIP";
		break;   
		default:
		break;
		}
		return nPhoneType;
	}
	
	
	/**
	 * 根据IMSI获取手机运营商信息
	 * 
	 * @param context 全局context
	 * @return
	 */
	public static String getOperatorInfo(Context context) {
    	//获取手机的IMSI
    	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    	// The raw subscriber ID drives the whole mapping; it is only prefix-matched, never
    	// length-checked.
    	String IMSI = tm.getSubscriberId();  
    	// 运营商
    	String operationName = null;
    	if(IMSI != null){   
    		// Within each group the five-digit prefixes are distinct, so at most one inner test
    		// matches; an IMSI starting "46001" gives "CUCC(01)". A prefix outside every group,
    		// like a null IMSI, gives "N/A".
    		if (IMSI.startsWith("46000") || 
    				IMSI.startsWith("46002") || 
    				IMSI.startsWith("46007")) {
    			if (IMSI.startsWith("46000")) {
    				// 中国移动
    				operationName = "CMCC(00)";
    			}
    			if (IMSI.startsWith("46002")) {
    				// 中国移动
    				operationName = "CMCC(02)";
				}
    			if (IMSI.startsWith("46007")) {
    				// 中国移动
    				operationName = "CMCC(07)";
				}
			}else if (IMSI.startsWith("46001") || 
					IMSI.startsWith("46006")) {
				if (IMSI.startsWith("46001")) {
					// 中国联通
					operationName = "CUCC(01)";
				}
				if (IMSI.startsWith("46006")) {
					// 中国联通
					operationName = "CUCC(06)";
				}
			}else if (IMSI.startsWith("46003") || 
					IMSI.startsWith("46005")) {
				if (IMSI.startsWith("46003")) {
					// 中国电信
					operationName = "CTCC(03)";
				}
				if (IMSI.startsWith("46005")) {
					// 中国电信
					operationName = "CTCC(05)";
				}
			}else if (IMSI.startsWith("46020")) {
				// 中国铁通
				operationName = "--(20)";
			}else if (IMSI.startsWith("41004")) {
				// ZONG CMPAK
				operationName = "ZONG CMPAK(04)";
			}else {
				operationName = "N/A";
			}
    	}
    	else {
    		// 运营商
    		operationName = "N/A";
    	}
		return operationName;
	}
	
	
	/**
	 * 获取SIM卡状态
	 * 
	 * @param context
	 * @return
	 */
	public static String getSIMStatus(Context context) {
		// simState
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String simStatus = "";
		int simState = tm.getSimState();
		// Any state not listed below is reported as "--".
		switch (simState) {
		case TelephonyManager.SIM_STATE_ABSENT:
			simStatus = "ABSENT";
			break;
		case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
			simStatus = "NETWORK_LOCKED";
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			simStatus = "PIN_REQUIRED";
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			simStatus = "PUK_REQUIRED";
			break;
		case TelephonyManager.SIM_STATE_READY:
			simStatus = "READY";
			break;
		case TelephonyManager.SIM_STATE_UNKNOWN:
			simStatus = "UNKNOWN";
			break;
		default:
			simStatus = "--";
			break;
		}
		return simStatus;
	}
	
	
	/**
	 * 获取网络漫游情况
	 * @param context
	 * @return 网络漫游信息，两种情况：漫游，非漫游
	 */
	public static String getNetworkRoamingInfo(Context context) {
		// networkRoaing
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String networkRoaingInfo = "";
		if (tm.isNetworkRoaming()) {
			networkRoaingInfo = "roaming";
		}else {
			networkRoaingInfo = "no roaming";
		}
		return networkRoaingInfo;
	}
}
