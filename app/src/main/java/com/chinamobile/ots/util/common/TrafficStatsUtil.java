/*
 * Reports network byte counters from TrafficStats, either as raw longs or as formatted size
 * strings. It covers mobile, total and Wi-Fi traffic, where Wi-Fi is derived as total minus
 * mobile. Per-app counts come from TrafficStats by uid and fall back to reading the per-uid
 * tcp_snd and tcp_rcv files under /proc/uid_stat when the API returns zero or less. Each figure is
 * a counter read at call time, not a difference between two readings.
 */
package com.chinamobile.ots.util.common;

import android.content.Context;
import android.net.TrafficStats;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 获取手机上网流量的工具类
 * 
 * 
 */
public class TrafficStatsUtil {

	/**
	 * 获取手机移动网络的上网流量
	 * 
	 * @param context 全局上下文
	 * @return 移动网络的上网流量
	 */
	public static String getMobileTotalFlux(Context context) {

		long mobilesignel = TrafficStats.getMobileRxBytes()
				+ TrafficStats.getMobileTxBytes();
		// TrafficStats returns -1 for each unsupported counter, so a sum of zero or less is shown
		// as a formatted zero.
		if (mobilesignel > 0) {
			return Formatter.formatFileSize(context, mobilesignel);
		} else {
			return Formatter.formatFileSize(context, 0);
		}
	}
	
	/**
	 * 获取手机移动网络的上网流量
	 * 
	 * @return 移动网络的上网流量
	 */
	public static long getMobileFlux() {
		// This is the raw sum with no floor; when both counters are unsupported it is -2.
		long mobilesignel = TrafficStats.getMobileRxBytes()
				+ TrafficStats.getMobileTxBytes();
		return mobilesignel;
	}

	/**
	 * 获取手机WIFI网络的上网流量
	 * 
	 * @param context 全局上下文
	 * @return WIFI网络的上网流量
	 */
	public static String getWifiTotalFlux(Context context) {
		
		long totaldischarge = TrafficStats.getTotalRxBytes()
				+ TrafficStats.getTotalTxBytes();
		long mobilesignel = TrafficStats.getMobileRxBytes()
				+ TrafficStats.getMobileTxBytes();
		// Wi-Fi traffic is taken as everything not counted as mobile; total 5 MB and mobile 2 MB
		// give 3 MB. When total does not exceed mobile, zero is shown.
		if (totaldischarge>mobilesignel) {
			return Formatter.formatFileSize(context, totaldischarge-mobilesignel);
		}else {
			return Formatter.formatFileSize(context, 0);
		}
	}
	
	/**
	 * 获取手机WIFI网络的上网流量
	 * 
	 * @return WIFI网络的上网流量
	 */
	public static long getWifiFlux() {
		// This is the plain difference of the two raw sums, without the zero floor used by
		// getWifiTotalFlux.
		return getTotleFlux()-getMobileFlux();
	}
	
	/**
	 * 获取总的上网流量
	 * 
	 * @return 上网总流量
	 */
	public static long getTotleFlux() {
		
		long totaldischarge = TrafficStats.getTotalRxBytes()
				+ TrafficStats.getTotalTxBytes();
		return totaldischarge;
	}
	
	/**
	 * 获取移动的下载流量
	 * 
	 * @return 移动的下载流量
	 */
	public static long getMobileDownFlux() {
		return TrafficStats.getMobileRxBytes();
	}
	
	/**
	 * 获取移动的上传流量
	 * 
	 * @return 移动的上传流量
	 */
	public static long getMobileUpFlux() {
		return TrafficStats.getMobileTxBytes();
	}
	
	/**
	 * 获取Wifi的下载流量
	 * 
	 * @return Wifi的下载流量
	 */
	public static long getWifiDownFlux() {
		// Uses the same total-minus-mobile derivation, applied to received bytes only.
		return TrafficStats.getTotalRxBytes()-TrafficStats.getMobileRxBytes();
	}
	
	/**
	 * 获取Wifi的上传流量
	 * 
	 * @return Wifi的上传流量
	 */
	public static long getWifiUpFlux() {
		return TrafficStats.getTotalTxBytes()-TrafficStats.getMobileTxBytes();
	}
	
	/**
	 * 获取总的下载流量
	 * 
	 * @return 总的下载流量
	 */
	public static long getTotalDownFlux() {
		return TrafficStats.getTotalRxBytes();
	}
	
	/**
	 * 获取总的上传流量
	 * 
	 * @return 总的上传流量
	 */
	public static long getTotalUpFlux() {
		return TrafficStats.getTotalTxBytes();
	}
	
	/**
	 * 获取某个应用的下载流量
	 * 
	 * @param uid 应用的uid
	 * @return 应用的下载流量
	 */
	public static long getDownlFluxByUid(int uid) {
		
		long downFlux = TrafficStats.getUidRxBytes(uid);
		
		// Zero or less from the API, including -1 for unsupported, triggers the /proc fallback,
		// which itself returns 0 when it cannot read a value.
		if (downFlux<=0) {
			downFlux = getRxBytesFromFile(uid);
		}
		return downFlux;
	}
	
	/**
	 * 获取某个应用的上传流量
	 * 
	 * @param uid 应用的uid
	 * @return 应用的上传流量
	 */
	public static long getUpFluxByUid(int uid) {
		
		long upFlux = TrafficStats.getUidTxBytes(uid);
		if (upFlux<=0) {
			upFlux = getTxBytesFromFile(uid);
		}
		return upFlux;
	}
	
	/**
	 * 从系统文件中取出应用的上传流量
	 * 
	 * @param appuid 应用的uid
	 * @return 从系统文件中取出应用的上传流量
	 */
	public static long getTxBytesFromFile(int appuid) {
		long result = 0;
		// There is one directory per uid; when it does not exist the method returns 0 without
		// opening any file.
		File uidFileDir = new File("/proc/uid_stat/" + appuid);
		if (uidFileDir.isDirectory()) {
			File uidActualFileReceived = new File(uidFileDir, "tcp_snd");
			String textReceived = "0";
			BufferedReader brReceived = null;
			try {
				String receivedLine;
				brReceived = new BufferedReader(new FileReader(uidActualFileReceived));
				StringBuilder stringBuilderReceived = new StringBuilder();
				// All lines are concatenated before parsing, so the file is expected to hold a
				// single number; any text that is not a long parses to 0.
				while ((receivedLine = brReceived.readLine()) != null) {
					stringBuilderReceived.append(receivedLine);
				}
				textReceived = stringBuilderReceived.toString();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (brReceived != null) {
					try {
						brReceived.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			long dataReceivedBytes = 0;
			try {
				dataReceivedBytes = Long.parseLong(textReceived);
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
				dataReceivedBytes = 0;
			}
			// A negative parsed value leaves result at 0, so the method never returns a negative
			// count.
			if (dataReceivedBytes >= 0) {
				result = dataReceivedBytes;
			}
		}
		return result;
	}

	/**
	 * 从系统文件中取出应用的下载流量
	 * 
	 * @param appuid 应用的uid
	 * @return 从系统文件中取出应用的下载流量
	 */
	public static long getRxBytesFromFile(int appuid) {
		long result = 0;
		File uidFileDir = new File("/proc/uid_stat/" + appuid);
		if (uidFileDir.isDirectory()) {
			// Mirrors getTxBytesFromFile but reads tcp_rcv; a read failure keeps the text "0",
			// giving 0.
			File uidActualFileSend = new File(uidFileDir, "tcp_rcv");
			String textSend = "0";
			BufferedReader brSend = null;
			try {
				String sendLine;
				brSend = new BufferedReader(new FileReader(uidActualFileSend));
				StringBuilder stringBuilderSend = new StringBuilder();
				while ((sendLine = brSend.readLine()) != null) {
					stringBuilderSend.append(sendLine);
				}
				textSend = stringBuilderSend.toString();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (brSend != null) {
					try {
						brSend.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			long dataSendBytes = 0;
			try {
				dataSendBytes = Long.parseLong(textSend);
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
				dataSendBytes = 0;
			}
			if (dataSendBytes >= 0) {
				result = dataSendBytes;
			}
		}
		return result;
	}
}
