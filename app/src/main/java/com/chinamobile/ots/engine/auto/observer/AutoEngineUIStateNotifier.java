/*
 * Singleton that relays view lifecycle events to registered AutoEngineUIObserver instances. Only
 * notifyOnCreate carries data, the AutoEngineViewContainer; the other notifications take no
 * arguments. The relay keeps no lifecycle state, so observers see events in whatever order the
 * caller issues them. An observer registered after notifyOnCreate never receives the container
 * from this class.
 */
package com.chinamobile.ots.engine.auto.observer;

import com.chinamobile.ots.engine.auto.view.AutoEngineViewContainer;

import java.util.concurrent.CopyOnWriteArrayList;

public class AutoEngineUIStateNotifier {

    /**
     * Snapshot iteration over this copy-on-write list lets an observer unregister itself inside a
     * callback, such as onDestory, without breaking the loop.
     */
    private CopyOnWriteArrayList<AutoEngineUIObserver> observers = new CopyOnWriteArrayList<>();

    // 初始化过程是同步的，保证不会有多个实例产生。
    private AutoEngineUIStateNotifier() {
    }

    public static AutoEngineUIStateNotifier getInstance() {
        return AutoEngineUIStateNotifierContainer.instance;
    }

    public void register(AutoEngineUIObserver observer) {
        if (!getInstance().getObservers().contains(observer)) {
            getInstance().getObservers().add(observer);
        }
    }

    public void unregister(AutoEngineUIObserver observer) {
        if (getInstance().getObservers().contains(observer)) {
            getInstance().getObservers().remove(observer);
        }
    }

    public void unregisterAll() {
        getInstance().getObservers().clear();
    }

    public void notifyOnCreate(AutoEngineViewContainer ui) {
        for (AutoEngineUIObserver observer : getInstance().getObservers()) {
            observer.onCreate(ui);
        }
    }

    public void notifyOnResume() {
        for (AutoEngineUIObserver observer : getInstance().getObservers()) {
            observer.onResume();
        }
    }

    public void notifyOnPause() {
        for (AutoEngineUIObserver observer : getInstance().getObservers()) {
            observer.onPause();
        }
    }

    public void notifyOnStart() {
        for (AutoEngineUIObserver observer : getInstance().getObservers()) {
            observer.onStart();
        }
    }

    public void notifyOnStop() {
        for (AutoEngineUIObserver observer : getInstance().getObservers()) {
            observer.onStop();
        }
    }

    /**
     * If one observer throws, the exception leaves this loop and the observers after it are not
     * called.
     */
    public void notifyOnDestory() {
        for (AutoEngineUIObserver observer : getInstance().getObservers()) {
            observer.onDestory();
        }
    }
    private CopyOnWriteArrayList<AutoEngineUIObserver> getObservers() {
        return this.observers;
    }

    private static class AutoEngineUIStateNotifierContainer {
        private static final AutoEngineUIStateNotifier instance = new AutoEngineUIStateNotifier();
    }
}
