/*
 * Keeps observer lists keyed by name inside a single eager instance and calls every observer of a
 * name with the given arguments. Register and unregister change the map under the instance lock.
 * notify copies the list under that lock and calls the observers outside it.
 */
package com.chinamobile.ots.util.observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 按名称分发通知的观察者管理（单例）
 */
public class OTSObserveDispatcher {

	private static OTSObserveDispatcher instance = new OTSObserveDispatcher();

	private final Map<String, List<OTSBaseObserver>> observers = new HashMap<String, List<OTSBaseObserver>>();

	private OTSObserveDispatcher() {
	}

	public static OTSObserveDispatcher getInstance() {
		return instance;
	}

	public synchronized void registerListener(String name, OTSBaseObserver observer) {
		List<OTSBaseObserver> list = observers.get(name);
		if (list == null) {
			list = new ArrayList<OTSBaseObserver>();
			observers.put(name, list);
		}
		// A null observer is skipped, but an empty list is still created for the name.
		if (observer != null && !list.contains(observer)) {
			list.add(observer);
		}
	}

	public synchronized void unregisterListener(String name, OTSBaseObserver observer) {
		List<OTSBaseObserver> list = observers.get(name);
		if (list != null) {
			list.remove(observer);
		}
	}

	/**
	 * Drops every observer registered under this name at once.
	 */
	public synchronized void unregisterListener(String name) {
		observers.remove(name);
	}

	/**
	 * 通知名称为name的全部观察者
	 */
	public void notify(String name, Object... param) {
		List<OTSBaseObserver> list;
		synchronized (this) {
			List<OTSBaseObserver> current = observers.get(name);
			if (current == null) {
				return;
			}
			// The snapshot lets observers register or unregister during notify without breaking
			// the loop. Such changes take effect on the next notify.
			list = new ArrayList<OTSBaseObserver>(current);
		}
		for (OTSBaseObserver observer : list) {
			// Observers run on the caller's thread in registration order. An exception from one
			// stops the rest from being called.
			observer.onReceive(name, param);
		}
	}
}
