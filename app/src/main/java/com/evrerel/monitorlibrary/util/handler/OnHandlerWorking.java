package com.evrerel.monitorlibrary.util.handler;

/**
 * the work that runs in the handler work thread
 */
public interface OnHandlerWorking {
	/**
	 * @param objs
	 *            the params passed to work
	 * @return the work result, null means not done yet
	 */
	public Object handlerWorking(Object[] objs);
}
