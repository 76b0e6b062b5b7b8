package com.chinamobile.ots.util.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * 网络状态工具类
 */
public class NetworkUtil {

	/**
	 * 当前驻留的移动网络制式："2G"、"3G"、"LTE"，未知为"N/A"
	 */
	public static String getCurrentInUseNetworkType(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return getGeneration(tm.getNetworkType());
		} catch (Exception e) {
			return "N/A";
		}
	}

	/**
	 * 当前数据连接的网络："WIFI"、"2G"、"3G"、"LTE"，未连接为"N/A"
	 */
	public static String getCurrentConnectedNetworkType(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				return "N/A";
			}
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return "WIFI";
			}
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				return getGeneration(info.getSubtype());
			}
		} catch (Exception e) {
		}
		return "N/A";
	}

	private static String getGeneration(int networkType) {
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
		case TelephonyManager.NETWORK_TYPE_GSM:
			return "2G";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return "3G";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "LTE";
		default:
			return "N/A";
		}
	}

	/**
	 * 当前移动网络的具体制式名称（如"TD-LTE"、"TD-SCDMA"、"EDGE"），未知为"N/A"
	 */
	public static String getNetWorkTypes(Context context, String operator) {
		int type;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			type = tm.getNetworkType();
		} catch (Exception e) {
			return "N/A";
		}
		switch (type) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
			return "GPRS";
		case TelephonyManager.NETWORK_TYPE_EDGE:
			return "EDGE";
		case TelephonyManager.NETWORK_TYPE_GSM:
			return "GSM";
		case TelephonyManager.NETWORK_TYPE_CDMA:
			return "CDMA";
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			return "1xRTT";
		case TelephonyManager.NETWORK_TYPE_UMTS:
			return "WCDMA";
		case TelephonyManager.NETWORK_TYPE_HSDPA:
			return "HSDPA";
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			return "HSUPA";
		case TelephonyManager.NETWORK_TYPE_HSPA:
			return "HSPA";
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return "HSPA+";
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
			return "EVDO";
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return "eHRPD";
		case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
			return "TD-SCDMA";
		case TelephonyManager.NETWORK_TYPE_LTE:
			if (operator != null && operator.contains("CMCC")) {
				return "TD-LTE";
			}
			return "FDD-LTE";
		default:
			return "N/A";
		}
	}

	public static boolean isWifiConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isMobileConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}

	private static boolean isConnected(Context context, int type) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected() && info.getType() == type;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * 中国电信4G卡（IMSI 46011）
	 */
	public static boolean isCTRS(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String imsi = tm.getSubscriberId();
			return imsi != null && imsi.startsWith("46011");
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * WIFI连接状态名称（如"CONNECTED"、"DISCONNECTED"），取不到为"N/A"
	 */
	public static String getWifiState(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (info != null && info.getState() != null) {
				return info.getState().name();
			}
		} catch (Exception e) {
		}
		return "N/A";
	}

	private static WifiInfo getWifiInfo(Context context) {
		if (!isWifiConnected(context)) {
			return null;
		}
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return wm.getConnectionInfo();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getWifiSingal(Context context) {
		WifiInfo info = getWifiInfo(context);
		return info == null ? "N/A" : String.valueOf(info.getRssi());
	}

	public static String getWifiSSID(Context context) {
		WifiInfo info = getWifiInfo(context);
		return info == null || info.getSSID() == null ? "N/A" : info.getSSID().replace("\"", "");
	}

	public static String getWifiFrequency(Context context) {
		WifiInfo info = getWifiInfo(context);
		return info == null ? "N/A" : String.valueOf(info.getFrequency());
	}

	/**
	 * 由频率换算信道：2.4G为(f-2407)/5，5G为(f-5000)/5
	 */
	public static String getWifiChannel(Context context) {
		WifiInfo info = getWifiInfo(context);
		if (info == null) {
			return "N/A";
		}
		int f = info.getFrequency();
		if (f == 2484) {
			return "14";
		} else if (f >= 2412 && f < 2484) {
			return String.valueOf((f - 2407) / 5);
		} else if (f >= 5000) {
			return String.valueOf((f - 5000) / 5);
		}
		return "N/A";
	}

	/**
	 * 以POST方式请求服务器，应答200即为可连接
	 */
	public static boolean isCouldConnectToServer(String url, String postString) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			OutputStream out = conn.getOutputStream();
			out.write((postString == null ? "" : postString).getBytes("UTF-8"));
			out.flush();
			out.close();
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * CTP服务器端口能否连通
	 */
	public static boolean checkCTPConnectivity(String ip, String port) {
		Socket socket = new Socket();
		try {
			socket.connect(new InetSocketAddress(ip, Integer.parseInt(port)), 5000);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				socket.close();
			} catch (Exception e) {
			}
		}
	}
}
