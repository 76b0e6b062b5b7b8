/*
 * Picks, from a list of "host" or "host:port" strings, the server with the fastest TCP connect. It
 * tries each entry in turn with a 3000 ms connect limit and closes every socket after the attempt.
 */
package com.chinamobile.ots.saga.updateres;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * 从CTP服务器列表中选出可连接的服务器
 */
public class OTSCTPServerCheckManager {

	private static final int TIMEOUT = 3000;

	/**
	 * 依次检测"ip:port"（无端口按80），返回连接最快的一个；都连不上返回""
	 */
	public static String getAvailableServer(List<String> servers) {
		String best = "";
		long bestTime = Long.MAX_VALUE;
		if (servers == null) {
			return best;
		}
		for (String server : servers) {
			if (server == null || server.trim().equals("")) {
				continue;
			}
			String host = server.trim();
			// For example, "ctp.local:8080" connects to ctp.local on port 8080, while "ctp.local"
			// uses port 80. An entry with a non-numeric port is skipped.
			int port = 80;
			if (host.contains(":")) {
				String[] temp = host.split(":");
				host = temp[0].trim();
				try {
					port = Integer.parseInt(temp[1].trim());
				} catch (NumberFormatException e) {
					continue;
				}
			}
			long start = System.currentTimeMillis();
			Socket socket = new Socket();
			try {
				socket.connect(new InetSocketAddress(host, port), TIMEOUT);
				long time = System.currentTimeMillis() - start;
				// The comparison is strictly less than, so on equal times the earlier entry wins.
				// The value returned is the trimmed entry, including any port.
				if (time < bestTime) {
					bestTime = time;
					best = server.trim();
				}
			} catch (Exception e) {
			} finally {
				try {
					socket.close();
				} catch (Exception e) {
				}
			}
		}
		return best;
	}
}
