/*
 * Polls server reachability on a timer thread and publishes the result to observers through
 * OTSObserveDispatcher under SERVER_OBSERVER_NAME. registerServerStateReceiver starts a check
 * every 10 seconds. A success is reported on every check, while failures are reported only after a
 * run of them. Observers subscribe through the static methods, whether or not polling is running.
 */
package com.chinamobile.ots.saga.util;

import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.observer.OTSBaseObserver;
import com.chinamobile.ots.util.observer.OTSObserveDispatcher;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Periodically checks whether the server can be reached and notifies observers.
 *
 */
public class ServerStateListener {
	
	public static final String SERVER_OBSERVER_NAME = "serverstateobserver";
	
	public static final String TAG = ServerStateListener.class.getSimpleName();
	
	private int disconFromServer_count = 0;
	
	private Timer checkServerTimer = null;
	
	private CheckNetworkTask checkNetwirkTask = null;
	
	/**
	 * Static and written on the timer thread; it is the value handed to observers on each notify.
	 */
	private static Boolean isServerAvailable = false;
	
	private ServerStateListener(){
		disconFromServer_count = 0;
		checkServerTimer = new Timer();
	}
	
	public static ServerStateListener getInstance(){
		// The holder class creates the instance on first access.
		return ServerStateListenerContainer.instance;
	}
	
	public void clear(){
		// Only drops the holder's reference, after which getInstance returns null; it does not
		// stop polling, which unRegisterServerStateReceiver does.
		ServerStateListenerContainer.instance = null;
	}
	
	/**
	 * 
	 * registerServerStateReceiver:(注册服务器状态接收器)
	 *
	 */
	public void registerServerStateReceiver(){
		checkNetwirkTask = new CheckNetworkTask();
		checkServerTimer = new Timer();
		// First check after 10 seconds, then every 10 seconds (10*1000 ms).
		checkServerTimer.schedule(checkNetwirkTask, 10*1000, 10*1000);
	}
	
	public void unRegisterServerStateReceiver(){
		if (checkNetwirkTask != null){
			checkNetwirkTask.cancel();
			checkNetwirkTask = null;
		}
		
		if (checkServerTimer != null){
			checkServerTimer.cancel();
			checkServerTimer = null;
		}
	}
	
	private class CheckNetworkTask extends TimerTask{

		@Override
		public void run(){
			// Catching everything keeps an exception from ending the Timer thread, which would
			// stop all further checks.
			try{
				if (!NetworkUtil.isCouldConnectToServer(SagaUrl.DEVICE_ONLINE_CHECK_SERVER, "{}")){
					// The count goes from 0 to 5 over five failures. The sixth consecutive failure
					// sees 5, reports unavailable and restarts the count, so while the server is
					// down a report goes out about every 60 seconds.
					if( disconFromServer_count == 5 ){
						isServerAvailable = false;
						disconFromServer_count = 0;
						notifyObserver();
					}
					else{
						disconFromServer_count++;
					}
				}
				else{
					isServerAvailable = true;
					disconFromServer_count = 0;
					notifyObserver();
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	public static void registerObserver(OTSBaseObserver observer){
		OTSObserveDispatcher.getInstance().registerListener(ServerStateListener.SERVER_OBSERVER_NAME, observer);
	}
	
	public static void removeRegisterObserver(OTSBaseObserver observer){
		OTSObserveDispatcher.getInstance().unregisterListener(ServerStateListener.SERVER_OBSERVER_NAME, observer);
	}
	
	public static void removeAllRegisterObservers(){
		OTSObserveDispatcher.getInstance().unregisterListener(ServerStateListener.SERVER_OBSERVER_NAME);
	}
	
	private void notifyObserver(){
		OTSObserveDispatcher.getInstance().notify(ServerStateListener.SERVER_OBSERVER_NAME, isServerAvailable);
	}
	
	/**
	 * instance factory
	 *
	 */
	private static class ServerStateListenerContainer{
		private static ServerStateListener instance = new ServerStateListener();
	}

}
