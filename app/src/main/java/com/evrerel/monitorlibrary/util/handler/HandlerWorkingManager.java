package com.evrerel.monitorlibrary.util.handler;

import android.os.Looper;

public class HandlerWorkingManager {
	private HandlerWorkThread workThread = null;
	private OnHandlerWorking worker = null;

	/**
	 * in this constructor you must call setOnHandlerWorking(),
	 * otherwise you can't work
	 */
	public HandlerWorkingManager() {
	}

	public HandlerWorkingManager(OnHandlerWorking worker) {
		this.worker = worker;
	}

	public HandlerWorkingManager(final HandlerWorkingCallBack callBack) {
		this.worker = new OnHandlerWorking() {
			public Object handlerWorking(Object[] objs) {
				callBack.running();
				return Boolean.TRUE;
			}
		};
	}

	public void quite() {
		if (workThread!=null) {
			// Clears worker and params first, then quit stops the thread's looper.
			workThread.close();
			workThread.quit();
		}
	}

	public void setOnHandlerWorking(OnHandlerWorking worker) {
		this.worker = worker;
	}

	/**
	 * the working thread will handler the params if needed ,the work result
	 * will be return when all done
	 * 
	 * @param timeout
	 *            the work timeout in ms
	 * @param needQuite
	 *            if quite the work thread
	 * @param params
	 *            the params will be handled when needed
	 * @return the work result
	 */
	public Object work(long timeout, boolean needQuite, Object[] params) {
		// Without a worker nothing runs and null is returned.
		if (worker==null) {
			return  null;
		}
		// On the main thread the worker runs inline, so timeout and needQuite have no effect
		// there.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return worker.handlerWorking(params);
		} else {
			// Each call creates a new thread and replaces the field, so quite() only reaches the
			// latest one.
			workThread = new HandlerWorkThread("", worker, params);
			workThread.start();
			workThread.waitForEnd(timeout);
			// Null if the timeout passed before the worker returned.
			Object result = workThread.getResult();
			if (needQuite) {
				quite();
			}
			return result;
		}
	}

	/**
	 * do work in a new thread, without quiting it
	 */
	public Object workInNewThread(long timeout, Object... params) {
		if (worker==null) {
			return null;
		}
		// Always starts a new thread, even on the main thread, and leaves it running until quite()
		// is called.
		workThread = new HandlerWorkThread("", worker, params);
		workThread.start();
		workThread.waitForEnd(timeout);
		return workThread.getResult();
	}

	/**
	 * the like as @link {@link #work(long, boolean, Object[])} and will 
	 * quite the work thread afterwards
	 * 
	 * @param timeout
	 * @param params
	 * @return  the work result
	 */
	public Object work(long timeout, Object[] params) {
		return work(timeout, true, params);
	}
}
