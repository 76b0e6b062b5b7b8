/*
 * Runs a worker once on a new looper thread and lets the calling thread poll for its return value.
 * onLooperPrepared stores the worker's return in result, and waitForEnd checks result every 20 ms.
 */
package com.evrerel.monitorlibrary.util.handler;

import android.os.HandlerThread;

public class HandlerWorkThread extends HandlerThread {
	private Object result = null;
	private Object[] params = null;
	private OnHandlerWorking worker = null;
	private boolean running=true;
	
	public HandlerWorkThread(String name,OnHandlerWorking worker,Object[] params) {
		super(name);
		this.worker=worker;
		this.params=params;
		running=true;
	}
	public HandlerWorkThread(String name) {
		super(name);
		running=true;
	}
	private void waitForResult(){
		while(true){
			// A worker that returns null looks unfinished, so this loop keeps waiting.
			if (result!=null) {
				break;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
	}
	private void waitForResultTimeout(long timeout){
		long startTime=System.currentTimeMillis();
		long now=System.currentTimeMillis();
		while(true){
			if (now-startTime>timeout) {
				break;
			}
			if (result!=null) {
				break;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
			now=System.currentTimeMillis();
		}
	}
	public void close(){
		running=false;
		worker=null;
		params=null;
	}
	public Object getResult() {
		return result;
	}
	@Override
	protected void onLooperPrepared() {
			// Needs the worker from the three-argument constructor, because the name-only
			// constructor leaves it null.
			result=worker.handlerWorking(params);
	}
	public void waitForEnd(long timeout) {
		// Only -1 waits without limit; another negative value such as -5 makes
		// waitForResultTimeout return on its first check.
		if (timeout==-1) {
			waitForResult();
		}else{
			waitForResultTimeout(timeout);
		}
	}
}
