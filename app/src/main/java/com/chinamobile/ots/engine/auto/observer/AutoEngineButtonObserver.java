/*
 * Callback pair that fires on connect and disconnect button events.
 */
package com.chinamobile.ots.engine.auto.observer;

/**
 * 连接/断开按钮状态的观察者，由AutoEngineButtonStateNotifier通知。
 */
public interface AutoEngineButtonObserver {

    public void connect();

    public void disconnect();
}
