package com.chinamobile.ots.util.syncnetworktime;

import java.io.DataOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

/**
 * This class is used for network time synchronisation
 */
public class SyncNetworkTime {
	private SyncNetworkTimeClient ntpClient;
	/**timer for synchronize until success**/
	private Timer untilSuccessTimer;
	/**timers for synchronizing in loop**/
	private Timer loopTimer;
	private Timer stopTimer;
	/**callback for the sync operation**/
	private SyncNetworkTimeListener listener;
	/**
	 * marks if the similar sync operation is running
	 */
	private boolean untilSuccessRunning = false;
	private boolean loopRunning = false;
	
	/**
	 * load necessary components and help classes
	 */
	public SyncNetworkTime(){
		ntpClient = new SyncNetworkTimeClient();
		untilSuccessRunning = false;
		loopRunning = false;
	}
	
	/**
	 * set time for system
	 * @param time FORMAT should be yyyyMMdd.HHmmss
	 */
	private void setSystemTime(String time){
       try{
		   // Needs a root shell; the date command's outcome is not read, so only an IOException
		   // from starting the shell is noticed.
		   Process process = Runtime.getRuntime().exec("su");		   
		   DataOutputStream os = new DataOutputStream(process.getOutputStream());  
		   os.writeBytes("/system/bin/date -s " + time + "\n");	            
		   os.writeBytes("exit\n");
		   os.flush();
	   }catch (IOException e) {
		   e.printStackTrace();
	   }
	}

	/**
	 * stop the sync operation that runs until success
	 */
	final void stopUntilSuccessTimer(){
		if(untilSuccessRunning){
			if(untilSuccessTimer != null){
				// A cancelled Timer cannot be scheduled again, so the field is cleared and the
				// next start creates a new one.
				untilSuccessTimer.purge();
				untilSuccessTimer.cancel();
				untilSuccessTimer = null;
			}
			untilSuccessRunning = false;
		}
	}

	/**
	 * stop the sync operation that runs in loop
	 */
	final void stopLoopTimers(){
		if(loopRunning){
			if(loopTimer != null){
				loopTimer.purge();
				loopTimer.cancel();
				loopTimer = null;
			}
			if(stopTimer != null){
				stopTimer.purge();
				stopTimer.cancel();
				stopTimer = null;
			}
			loopRunning = false;
		}
	}
	
	/**
	 * request time from a ntp server and set it as system time
	 * @param hostName ntp server host name or ip address
	 * @param port ntp server port
	 * @return true if succeed,otherwise false
	 */
	final boolean syncNetworkTime(String hostName,int port){
		int timeOut = 30000;//30s
		boolean result = false;
		// Runs on the calling Timer thread, so the listener is also called from that thread; each
		// request waits up to 30 s.
		if(ntpClient.requestTime(hostName, timeOut, port)){
			long networktime = ntpClient.getNtpTime();
			Date date = new Date(networktime);
			// The pattern must match what setSystemTime passes to date -s, and it uses the
			// device's default time zone.
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd.HHmmss");
			setSystemTime(df.format(date));
			if(listener != null){
				listener.success(networktime);
			}
			result = true;
		}else{
			if(listener != null){
				listener.fail();
			}
			result = false;
		}
		return result;
	}
	
	/**
	 * set the callback for the sync operation
	 * @param listener callback
	 */
	public void setSyncTimelistener(SyncNetworkTimeListener listener){
		this.listener = listener;
	}
	
	/**
	 * start the sync operation in loop
	 * @param hostName ntp server host name or ip address
	 * @param port ntp server port
	 * @param loopInterval interval between two operation
	 * @param stopInterval after how many seconds the sync operation would stop
	 */
	public void startSyncNetworkTimeLoop(String hostName,int port,long loopInterval,int stopInterval){
		// A loop already running ignores this call, even with a different host or interval.
		if(!loopRunning){
			loopTimer = new Timer();
			stopTimer = new Timer();
			LoopSyncTask timerTask = new LoopSyncTask(this, hostName,port);
			// A delay of 0 makes the first sync happen at once; loopInterval is in milliseconds.
			loopTimer.schedule(timerTask, 0,loopInterval);
			loopRunning = true;
			// With zero or a negative stopInterval the loop runs until stopSyncNetworkTime.
			if(stopInterval > 0){
				StopLoopSyncTask timeOutTimertask = new StopLoopSyncTask(this);
				// Seconds to milliseconds, for example 60 becomes 60000; the int product holds up
				// to 2147483 seconds.
				stopTimer.schedule(timeOutTimertask, stopInterval*1000);	
			}
		}
	}
	
	/**
	 * start the sync operation until success
	 * @param hostName ntp server host name or ip address
	 * @param port ntp server port
	 * @param retryInterval interval between two operation
	 */
	public void startSyncNetworkTimeUntilSuccess(String hostName,int port,long retryInterval){
		// A second call while retrying is ignored.
		if(!untilSuccessRunning){
			untilSuccessTimer = new Timer();
			UntilSuccessSyncTask timerTask = new UntilSuccessSyncTask(this,hostName,port);
			untilSuccessTimer.schedule(timerTask, 0,retryInterval);
			untilSuccessRunning = true;
		}
	}
	
	/**
	 * stop the running timers to stop the sync operation
	 */
	public void stopSyncNetworkTime(){
		// Stops both modes; each stop does nothing if its mode is not running.
		stopUntilSuccessTimer();
		stopLoopTimers();
	}
}
