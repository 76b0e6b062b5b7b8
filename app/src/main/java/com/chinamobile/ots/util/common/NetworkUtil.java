package com.chinamobile.ots.util.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.URL;
import java.util.Enumeration;

import com.chinamobile.ots.saga.url.SagaUrl;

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

	/**
	 * 按当前运营商给出具体制式名称
	 */
	public static String getNetWorkTypes(Context context) {
		return getNetWorkTypes(context, SIMUtil.getOperatorInfo(context));
	}

	/**
	 * 当前数据连接的网络，同getCurrentConnectedNetworkType
	 */
	public static String getCurrentNetwork(Context context) {
		return getCurrentConnectedNetworkType(context);
	}

	/**
	 * 本机IPv4地址（非回环），取不到为"N/A"
	 */
	public static String getLocalIP() {
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en != null && en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				Enumeration<InetAddress> addrs = intf.getInetAddresses();
				while (addrs.hasMoreElements()) {
					InetAddress addr = addrs.nextElement();
					if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
						return addr.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
		}
		return "N/A";
	}

	/**
	 * 向CTP服务器查询本机的外网地址（应答正文即地址），失败为"N/A"
	 */
	public static String getExternalIP(String serverIP) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL("http://" + serverIP + ":" + SagaUrl.PORT + "/ctp/getClientIP.do").openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
				String line = reader.readLine();
				reader.close();
				if (line != null && !line.trim().equals("")) {
					return line.trim();
				}
			}
		} catch (Exception e) {
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return "N/A";
	}

	/**
	 * 移动数据连接状态
	 */
	public static String getDataState(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			switch (tm.getDataState()) {
			case TelephonyManager.DATA_CONNECTED:
				return "已连接";
			case TelephonyManager.DATA_CONNECTING:
				return "正在连接";
			case TelephonyManager.DATA_SUSPENDED:
				return "已暂停";
			default:
				return "已断开";
			}
		} catch (Exception e) {
			return "N/A";
		}
	}

	/**
	 * 服务状态："服务中"或"无服务"（无SIM卡或未驻网）
	 */
	public static String getNetworkServiceState(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm.getSimState() != TelephonyManager.SIM_STATE_READY
					|| tm.getNetworkType() == TelephonyManager.NETWORK_TYPE_UNKNOWN) {
				return "无服务";
			}
			return "服务中";
		} catch (Exception e) {
			return "无服务";
		}
	}

	/**
	 * 通话状态
	 */
	public static String getCallState(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				return "响铃";
			case TelephonyManager.CALL_STATE_OFFHOOK:
				return "通话中";
			default:
				return "空闲";
			}
		} catch (Exception e) {
			return "N/A";
		}
	}

	/**
	 * 当前移动数据连接的APN（extraInfo），WIFI或取不到为null
	 */
	public static String getAPNType(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
				return info.getExtraInfo();
			}
		} catch (Exception e) {
		}
		return null;
	}

	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (Exception e) {
			return false;
		}
	}
}
