package com.chinamobile.ots.util.syncnetworktime;

import java.util.TimerTask;

/**
 * stops the loop when its time is up
 */
class StopLoopSyncTask extends TimerTask {
	private SyncNetworkTime syncNetworkTime;

	StopLoopSyncTask(SyncNetworkTime syncNetworkTime) {
		this.syncNetworkTime = syncNetworkTime;
	}

	@Override
	public void run() {
		syncNetworkTime.stopLoopTimers();
	}
}
