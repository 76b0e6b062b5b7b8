/*
 * Callbacks that report each heartbeat reply as a success or a failure, with its settings and
 * reply text.
 */
package com.chinamobile.ots.saga.heartbeat;

/**
 * 心跳应答监听
 */
public interface IHeartbeatListener {

	public void onHeartbeatSuccess(HeartbeatBean heartbeatBean, String result);

	public void onHeartbeatFailure(HeartbeatBean heartbeatBean, String result);
}
