/*
 * Lifecycle callbacks for the automation screen. Only onCreate receives the view container, so an
 * observer that needs the UI must keep it from that call.
 */
package com.chinamobile.ots.engine.auto.observer;

import com.chinamobile.ots.engine.auto.view.AutoEngineViewContainer;

/**
 * 自动化测试界面生命周期的观察者，由AutoEngineUIStateNotifier通知。
 */
public interface AutoEngineUIObserver {

    public void onCreate(AutoEngineViewContainer ui);

    public void onStart();

    public void onResume();

    public void onPause();

    public void onStop();

    public void onDestory();
}
