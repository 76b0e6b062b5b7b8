/*
 * Listens for connectivity broadcasts and passes each "network available" result to observers
 * registered under one fixed dispatcher name. registerObserver and removeRegisterObserver only add
 * or remove entries in OTSObserveDispatcher. onReceive computes availability and notifies through
 * that same name.
 */
package com.chinamobile.ots.util.netstatelistener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.observer.OTSBaseObserver;
import com.chinamobile.ots.util.observer.OTSObserveDispatcher;

/**
 * 网络连接变化广播接收者（CONNECTIVITY_ACTION），把网络是否可用通知给注册的观察者
 */
public class NetworkStateReceiver extends BroadcastReceiver {

	public static final String NETSTATE_OBSERVER_NAME = "netstateobserver";

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions delivered to this receiver are ignored.
		if (intent != null && ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
			// Availability is read on the receiver's thread before the worker starts, so the value
			// sent reflects the moment the broadcast arrived.
			final boolean isNetAvailable = NetworkUtil.isNetworkAvailable(context);
			// 观察者可能访问服务器，不在主线程通知
			new Thread() {
				public void run() {
					// Each broadcast gets its own thread, so two quick changes can reach observers
					// in either order.
					OTSObserveDispatcher.getInstance().notify(NETSTATE_OBSERVER_NAME, isNetAvailable);
				}
			}.start();
		}
	}

	/**
	 * Registering the same observer twice has no effect, because the dispatcher skips duplicates.
	 */
	public static void registerObserver(OTSBaseObserver observer) {
		OTSObserveDispatcher.getInstance().registerListener(NETSTATE_OBSERVER_NAME, observer);
	}

	public static void removeRegisterObserver(OTSBaseObserver observer) {
		OTSObserveDispatcher.getInstance().unregisterListener(NETSTATE_OBSERVER_NAME, observer);
	}
}
