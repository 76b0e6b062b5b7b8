package com.chinamobile.ots.util.syncnetworktime;

/**
 * callback for the sync operation
 */
public interface SyncNetworkTimeListener {

	/**
	 * @param networkTime time from the ntp server, in milliseconds
	 */
	public void success(long networkTime);

	public void fail();
}
