package com.evrerel.monitorlibrary.util.handler;

/**
 * a work without params and result
 */
public interface HandlerWorkingCallBack {
	public void running();
}
