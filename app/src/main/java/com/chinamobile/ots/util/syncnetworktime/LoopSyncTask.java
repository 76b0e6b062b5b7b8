/*
 * Timer task that runs one sync against the stored host and port each time it fires. The result is
 * ignored, so a repeating schedule continues after success and failure alike.
 */
package com.chinamobile.ots.util.syncnetworktime;

import java.util.TimerTask;

/**
 * one sync operation of the loop
 */
class LoopSyncTask extends TimerTask {
	private SyncNetworkTime syncNetworkTime;
	private String hostName;
	private int port;

	LoopSyncTask(SyncNetworkTime syncNetworkTime, String hostName, int port) {
		this.syncNetworkTime = syncNetworkTime;
		this.hostName = hostName;
		this.port = port;
	}

	@Override
	public void run() {
		syncNetworkTime.syncNetworkTime(hostName, port);
	}
}
