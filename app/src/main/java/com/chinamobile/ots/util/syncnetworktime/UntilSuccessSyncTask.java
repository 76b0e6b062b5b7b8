/*
 * Timer task that tries one sync each time it fires. On the first true result it asks
 * SyncNetworkTime to stop the retry timer, while a failure leaves the timer running for the next
 * try.
 */
package com.chinamobile.ots.util.syncnetworktime;

import java.util.TimerTask;

/**
 * retries the sync operation and stops retrying after the first success
 */
class UntilSuccessSyncTask extends TimerTask {
	private SyncNetworkTime syncNetworkTime;
	private String hostName;
	private int port;

	UntilSuccessSyncTask(SyncNetworkTime syncNetworkTime, String hostName, int port) {
		this.syncNetworkTime = syncNetworkTime;
		this.hostName = hostName;
		this.port = port;
	}

	@Override
	public void run() {
		if (syncNetworkTime.syncNetworkTime(hostName, port)) {
			syncNetworkTime.stopUntilSuccessTimer();
		}
	}
}
