/*
 * Declares the callbacks for automated test runs. Run-level events are start, progress, interrupt
 * and finish for cases and tasks. Per-item events are for one case or task, and these carry the
 * objects, indexes or script files they concern.
 */
package com.chinamobile.ots.engine.auto.observer;

import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 自动化测试过程中各个状态的观察者，由AutoEngineExecutionStateNotifier通知各个注册的观察者。
 */

public interface AutoEngineExecutionObserver {

    public void onCaseStart(List<File> allScripts);

    public void onTaskStart(int taskSceCount);

    public void onCaseInterrupt();


    public void onCaseProgress();

    public void onCaseFinish();


    public void onTaskFinish();


    public void onTaskInterrupt();


    void onSingleCasePreStart(CaseExecuteStatusObject testCaseStatus);

    
    void onSingleCaseProgress(CaseObject testCaseStatus, ArrayList<String> executingIds);


    public void onSingleTaskStart(TaskObject task, int exeCaseIndex, int exeCaseCount);



    public void onSingleTaskFinish(TaskObject taskObj);


    /**
     * Receives the notifier's varargs array unchanged, so it may be empty but is not null when
     * called with no arguments.
     */
    public void onSingleCaseFinish(String... message);


}
