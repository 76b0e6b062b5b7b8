/*
 * Singleton that sends automated-test execution events to AutoEngineExecutionObserver instances.
 * Observers join with register and leave with unregister or unregisterAll. Each notify method
 * walks the current list and forwards its arguments unchanged to the matching callback, on the
 * caller's thread. The names mostly pair up, but notifyOnProgress maps to onCaseProgress, and
 * notifyOnTaskStart passes its caseCount as taskSceCount. The class keeps no state besides the
 * list, so observers see events in exactly the order the engine calls these methods.
 */
package com.chinamobile.ots.engine.auto.observer;

import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AutoEngineExecutionStateNotifier {

    /**
     * Iteration runs over a snapshot of this list. A callback that unregisters itself or another
     * observer mid-notification therefore causes no ConcurrentModificationException, and the
     * change takes effect from the next event.
     */
    private CopyOnWriteArrayList<AutoEngineExecutionObserver> observers = new CopyOnWriteArrayList<>();

    // 初始化过程是同步的，保证不会有多个实例产生。
    private AutoEngineExecutionStateNotifier() {
    }

    public static AutoEngineExecutionStateNotifier getInstance() {
        return AutoEngineExecutionStateNotifierContainer.instance;
    }

    /**
     * An observer already present by equals is not added again, so registering it twice still
     * yields one callback per event.
     */
    public void register(AutoEngineExecutionObserver observer) {
        if (!getInstance().getObservers().contains(observer)) {
            getInstance().getObservers().add(observer);
        }
    }

    /**
     * Removing an observer that was never registered does nothing.
     */
    public void unregister(AutoEngineExecutionObserver observer) {
        if (getInstance().getObservers().contains(observer)) {
            getInstance().getObservers().remove(observer);
        }
    }

    public void unregisterAll() {
        getInstance().getObservers().clear();
    }


    public void notifyOnCaseStart(List<File> allScripts) {
        for (AutoEngineExecutionObserver observer : getInstance().getObservers()) {
            observer.onCaseStart(allScripts);
        }
    }

    public void notifyOnProgress() {
        for (AutoEngineExecutionObserver observer : getInstance().getObservers()) {
            observer.onCaseProgress();
        }
    }

    public void notifyOnCaseInterrupt() {
        for (AutoEngineExecutionObserver observer : getInstance().getObservers()) {
            observer.onCaseInterrupt();
        }
    }


    public void notifyOnCaseFinish() {
        for (AutoEngineExecutionObserver observer : getInstance().getObservers()) {
            observer.onCaseFinish();
        }
    }

    public void notifyOnSingleCasePreStart(CaseExecuteStatusObject CaseStatusObject) {
        for (AutoEngineExecutionObserver observer : getInstance().getObservers()) {
            observer.onSingleCasePreStart(CaseStatusObject);
        }
    }

    public void notifyOnSingleCaseProgress(CaseObject testCaseStatus,ArrayList<String> executingIds) {
        for (AutoEngineExecutionObserver observer : getInstance().getObservers()) {
            observer.onSingleCaseProgress(testCaseStatus,executingIds);
        }
    }

    /**
     * The varargs array is forwarded as it is, so a call with no arguments hands observers an
     * empty array, not null.
     */
    public void notifyOnSingleCaseFinish(String... message) {
        for (AutoEngineExecutionObserver observer : getInstance().getObservers()) {
            observer.onSingleCaseFinish(message);
        }
    }

    public void notifyOnSingleTaskStart(TaskObject task, int exeCaseIndex, int exeCaseCount) {
        for (AutoEngineExecutionObserver observer : getInstance().getObservers()) {
            observer.onSingleTaskStart(task, exeCaseIndex, exeCaseCount);
        }
    }

    public void notifyOnSingleTaskFinish(TaskObject taskObj) {
        for (AutoEngineExecutionObserver observer : getInstance().getObservers()) {
            observer.onSingleTaskFinish(taskObj);
        }
    }

    public void notifyOnTaskStart(int caseCount) {
        for (AutoEngineExecutionObserver observer : getInstance().getObservers()) {
            observer.onTaskStart(caseCount);
        }
    }

    public void notifyOnTaskInterrupt() {
        for (AutoEngineExecutionObserver observer : getInstance().getObservers()) {
            observer.onTaskInterrupt();
        }
    }

    public void notifyOnTaskFinish() {
        for (AutoEngineExecutionObserver observer : getInstance().getObservers()) {
            observer.onTaskFinish();
        }
    }

    private CopyOnWriteArrayList<AutoEngineExecutionObserver> getObservers() {
        return this.observers;
    }

    /**
     * Nested holder class: the JVM builds the instance only when getInstance first loads this
     * class.
     */
    private static class AutoEngineExecutionStateNotifierContainer {
        private static final AutoEngineExecutionStateNotifier instance = new AutoEngineExecutionStateNotifier();
    }
}
