/*
 * Sends a periodic heartbeat to a server and hands each reply to a listener. One shared instance
 * holds the bean that carries the payload, target URL and interval, plus the Timer that drives the
 * beats. startHeartbeat replaces any running timer with one that runs HeartbeatTask repeatedly;
 * each run rebuilds the payload, posts it synchronously and passes the reply to
 * parseHeartbeatResponse. startHeartbeat reads the interval from the bean, so init must set a bean
 * first. stopHeartbeat cancels and drops the timer, and isHeartbeatStop reports whether no timer
 * is held.
 */
package com.chinamobile.ots.saga.heartbeat;

import com.chinamobile.ots.saga.downloadtask.DownloadCodeSet;
import com.chinamobile.ots.util.http.AsyncHttpResponseHandler;
import com.chinamobile.ots.util.http.manager.OTSHttpClientManager;
import com.chinamobile.ots.util.log.OTSLog;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;

/**
 * <p>文件名称：HeartBeatManager.java</p>
 * <p>文件描述：心跳管理类</p>
 */
public class HeartBeatManager {

	/**
	 * 心跳参数对象实例
	 */
	private HeartbeatBean heartbeatBean = null;
	
	/**
	 * 心跳定时器
	 */
	private Timer heartbeatTimer = null;
	
	/**
	 * 心跳返回监听器
	 */
	private IHeartbeatListener listener;
	
	
	private HeartBeatManager() {

	}

	/**
	 * The instance is created when the holder class is first loaded, and the JVM makes that
	 * one-time creation thread-safe.
	 */
	public static HeartBeatManager getInstance() {
		return HeartBeatManagerContainer.instance;
	}
	
	/**
	 * Stores the bean on the shared instance whichever reference this is called on, and returns
	 * that shared instance.
	 */
	public HeartBeatManager init(HeartbeatBean bean) {
		HeartBeatManager beat = getInstance();
		beat.setHeartbeatBean(bean);
		return getInstance();
	}

	public void startHeartbeat() {
		// A running timer is cancelled before a new one is made, so repeated starts never leave
		// two timers posting at once.
		if (HeartBeatManager.getInstance().getHeartbeatTimer() != null) {
			HeartBeatManager.getInstance().getHeartbeatTimer().cancel();
			HeartBeatManager.getInstance().setHeartbeatTimer(null);
		}
		HeartBeatManager.getInstance().setHeartbeatTimer(new Timer());
		// schedule with a period uses fixed delay: the first run comes after 30 ms, then about
		// every interval ms, e.g. about every 15 s with the bean's default of 15000.
		HeartBeatManager.getInstance().getHeartbeatTimer().schedule(new HeartbeatTask(), 30, heartbeatBean.getInterval());
	}

	public void stopHeartbeat() {
		if (HeartBeatManager.getInstance().getHeartbeatTimer() != null) {
			HeartBeatManager.getInstance().getHeartbeatTimer().cancel();
			HeartBeatManager.getInstance().setHeartbeatTimer(null);
		}
		// The download code set is cleared even when no timer was running.
		DownloadCodeSet.removeAll();
	}

    /**
     * True before the first start and after every stop, because a cancelled timer is always set to
     * null.
     */
    public boolean isHeartbeatStop(){
    	return heartbeatTimer == null;
    }
	/**
	 * The listener is read on the timer thread; while it is null, replies are still stored in the
	 * bean but reach no one.
	 */
	public void setListener(IHeartbeatListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Each string is posted as a UTF-8 "text/json" entity to the heartbeat URL. The replies come
	 * later through the handler and are appended to a local buffer with "--" separators, so the
	 * method returns without waiting for them.
	 */
	public void uploadPauseHeartbeatInfo(final List<String> heartBeatInfos) throws Exception {
		final StringBuffer sb_total = new StringBuffer();
		for(String heartBeatInfo: heartBeatInfos){
		       StringEntity myEntity = new StringEntity(heartBeatInfo,"UTF-8");
		       OTSHttpClientManager.getAsyncHttpClient().post(null, this.heartbeatBean.getHeartBeatUrl(), myEntity, "text/json",
		    		   new AsyncHttpResponseHandler() {
		    	   		@Override
		    	   		public void onSuccess(String content) {
		    	   			sb_total.append(content+"--");
		    	   		}
		       });
		}
	}
	
	/**
	 * A null reply is ignored entirely: the stored response is left unchanged and the listener is
	 * not called. The check is a plain substring test, so "error" anywhere in the text, even
	 * inside a field value, counts as a failure.
	 */
	private void parseHeartbeatResponse(String heartbeatRes) {
		// check error
		if (heartbeatRes != null) {
			heartbeatBean.setHeartBeatResp(heartbeatRes);
			if (heartbeatRes.contains("error") || heartbeatRes.contains("content: can't resolve host")) {
				if (listener != null) {
					listener.onHeartbeatFailure(heartbeatBean,heartbeatRes);
				}
			} else {
				if (listener != null) {
					listener.onHeartbeatSuccess(HeartBeatManager.getInstance().getHeartbeatBean(), heartbeatRes);
				}
			}
		}
	}
	private void setHeartbeatBean(HeartbeatBean heartbeatBean) {
		this.heartbeatBean = heartbeatBean;
	}
	
	private HeartbeatBean getHeartbeatBean() {
		return heartbeatBean;
	}

	private Timer getHeartbeatTimer() {
		return heartbeatTimer;
	}

	private void setHeartbeatTimer(Timer heartbeatTimer) {
		this.heartbeatTimer = heartbeatTimer;
	}

	/**
	 * Runs on the Timer's single thread, so a slow post delays the next beat instead of
	 * overlapping it.
	 */
	private class HeartbeatTask extends TimerTask {
		@Override
		public void run() {
			if (heartbeatBean == null) {
				OTSLog.e("HeartbeatTask", "用户心跳信息不存在，无法发送心跳信息！");
			} else {
				// The payload is rebuilt on every run so that each beat carries current state and
				// location values.
				heartbeatBean.update();
				StringEntity myEntity = null;
				try {
					myEntity = new StringEntity(heartbeatBean.getHeartBeatInfo(),
							"UTF-8");
				} catch (UnsupportedEncodingException e) {
					// UTF-8 is a charset that every JVM supports; this catch exists only because
					// the exception is checked.
					e.printStackTrace();
				}
				// the heartbeat info carries the auth cookie, so only the target is logged
				OTSLog.e("", "111---HeartBeatInfo--->" + heartbeatBean.getHeartBeatUrl());
				String heartbeatRes = OTSHttpClientManager.getSyncHttpClient().post(null,
						heartbeatBean.getHeartBeatUrl(), myEntity, "text/json");
				parseHeartbeatResponse(heartbeatRes);
			}

		}

	}
	
	private static class HeartBeatManagerContainer {
		private static HeartBeatManager instance = new HeartBeatManager();
	}

}
