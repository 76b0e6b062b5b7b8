package com.chinamobile.ots.util.observer;

/**
 * 观察者
 */
public interface OTSBaseObserver {
	/**
	 * @param TAG 通知的名称
	 * @param param 通知的内容
	 */
	public void onReceive(String TAG, Object... param);
}
