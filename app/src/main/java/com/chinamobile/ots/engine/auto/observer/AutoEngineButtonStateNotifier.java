/*
 * Keeps one process-wide list of button observers and passes connect and disconnect events on to
 * them. Callers get the shared instance from getInstance and register observers. notifyOnConnect
 * and notifyOnDisconnect then call connect or disconnect on each listed observer, in registration
 * order, on the caller's thread.
 */
package com.chinamobile.ots.engine.auto.observer;

import java.util.concurrent.CopyOnWriteArrayList;

public class AutoEngineButtonStateNotifier {

    /**
     * Copy-on-write list, so a notify loop walks a snapshot; observers that register or unregister
     * during a callback do not disturb that loop.
     */
    private CopyOnWriteArrayList<AutoEngineButtonObserver> observers = new CopyOnWriteArrayList<>();

    // 初始化过程是同步的，保证不会有多个实例产生。
    private AutoEngineButtonStateNotifier() {
    }

    public static AutoEngineButtonStateNotifier getInstance() {
        return AutoEngineButtonStateNotifierContainer.instance;
    }

    public void register(AutoEngineButtonObserver observer) {
        if (!getInstance().getObservers().contains(observer)) {
            getInstance().getObservers().add(observer);
        }
    }

    public void unregister(AutoEngineButtonObserver observer) {
        if (getInstance().getObservers().contains(observer)) {
            getInstance().getObservers().remove(observer);
        }
    }

    public void unregisterAll() {
        getInstance().getObservers().clear();
    }

    public void notifyOnConnect() {
        for (AutoEngineButtonObserver observer : getInstance().getObservers()) {
            observer.connect();
        }
    }

    public void notifyOnDisconnect() {
        for (AutoEngineButtonObserver observer : getInstance().getObservers()) {
            observer.disconnect();
        }
    }

    private CopyOnWriteArrayList<AutoEngineButtonObserver> getObservers() {
        return this.observers;
    }

    /**
     * The single instance is built only when getInstance first touches this holder class.
     */
    private static class AutoEngineButtonStateNotifierContainer {
        private static final AutoEngineButtonStateNotifier instance = new AutoEngineButtonStateNotifier();
    }
}
