/*
 * Parses top-level case files into TaskObjects, builds one CaseExecutor per task, then runs the
 * tasks one after another on a background thread. startRemoteCases fills the executor-to-task map
 * and the stop list before starting the thread. run passes that map to executeMoreTask. For each
 * task the loop posts status reports through TaskStatusRepoter, optionally keeps a periodic
 * heartbeat running, waits for the executor to end, and sends progress events to the
 * AutoEngineExecutionStateNotifier singleton. stopTasks is called from another thread: it raises
 * the shared interrupt flag, stops every executor, and then polls the shared finish flag until the
 * loop has exited.
 */
package com.chinamobile.ots.engine.auto.executor;

import android.content.Context;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionStateNotifier;
import com.evrerel.monitorlibrary.util.UtilsMethod;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TaskExecutor implements Runnable
{

    // 用来写结果文件
    private WeakReference<Context>    context;

    // case解析器
    private CaseFileParser            caseParser;

    // task状态上报类
    private TaskStatusRepoter         statusReporter;

    // 最顶层的case文件列表
    private List<File>                caseFiles;

    // 解析到的任务列表
    private List<TaskObject>          taskObject_list;

    // task代码是否运行完成：true=全部完成，false=还有未完成的
    private boolean                   isTasksFinish                       = true;

    // task是否被中断
    private boolean                   isTasksInterrupt                    = false;

    /**
     * Pairs each task with the CaseExecutor built for it. Being a LinkedHashMap, executeMoreTask
     * walks it in the order the tasks were parsed.
     */
    private Map<CaseExecutor, TaskObject> caseExecuteManager_taskObject_map    = null;

    /**
     * Created with a default value by the one-argument constructor and replaced by the
     * two-argument one; startRemoteCases hands this same manager to every CaseExecutor it builds.
     */
    private AutoEngineManager         engineManager                       = null;

    /**
     * @Method: TaskExecutor
     * @Param
     * @Return
     * @Description: TaskExecutor的构造函数
     * @Throws
     */
    public TaskExecutor(Context context)
    {
        // init has to run first, because it creates the parser, the reporter and both collections
        // that startRemoteCases later fills.
        init(context);
        this.engineManager = new AutoEngineManager(context);
    }

    public TaskExecutor(Context context, AutoEngineManager engineManager)
    {
        // The chained constructor has already built a default AutoEngineManager, so the assignment
        // below replaces it with the caller's instance.
        this(context);
        this.engineManager = engineManager;

    }

    /**
     * @Method: run
     * @Param
     * @Return
     * @Description: 需要在多线程中执行的task代码
     * @Throws
     */
    public void run()
    {
        // Runs on the thread started at the end of startRemoteCases, so the map already holds
        // every executor for this batch.
        executeMoreTask(caseExecuteManager_taskObject_map);
    }

    /**
     * 启动远程case
     * 
     * @param caseFiles
     */
    public void startRemoteCases(List<File> caseFiles)
    {
        this.caseFiles = caseFiles;
        // The parser was given its execute and report directories in init, so the parse relies on
        // those paths.
        taskObject_list = caseParser.parseFilesToTaskObjects(this.caseFiles);

        for (TaskObject taskObject : taskObject_list)
        {
            // Only items that carry a script file are collected; items whose scriptFile is null
            // are left out of the executor's file list.
            List<File> caseFilesInOnePlan = new ArrayList<File>();
            for (TaskObject.TaskItem ti : taskObject.taskItemList)
            {
                if (ti.scriptFile != null)
                {
                    caseFilesInOnePlan.add(ti.scriptFile);
                }
            }
            CaseExecutor caseExecuteManager = new CaseExecutor(context.get(), true,
                    caseFilesInOnePlan, taskObject, engineManager);
            // Registering the executor here lets stopTasks reach it, including executors whose
            // task the loop has not started yet.
            tasks4stop.add(caseExecuteManager);

            caseExecuteManager_taskObject_map.put(caseExecuteManager, taskObject);
        }

        // The thread starts only after every task has an executor in the map, so executeMoreTask
        // iterates over the complete set.
        new Thread(this).start();
    }

    /**
     * @Method: stopTasks
     * @Param
     * @Return
     * @Description: 中断任务执行
     * @Throws
     */
    public void stopTasks()
    {
        // The flag is set before the executors are stopped so that the loop in executeMoreTask
        // does not begin another task while the current ones wind down.
        isTasksInterrupt = true;
        for (CaseExecutor caseExecutor : tasks4stop)
        {
            caseExecutor.stopLocalCases();
        }
        // This blocks the caller in 50 ms steps until executeMoreTask sets isTasksFinish. If the
        // batch was never started, the flag still holds its initial true value and the method
        // returns at once.
        while (!isTaskFinish())
        {
            UtilsMethod.sleepHelper(50);
        }
    }

    /**
     * @Method: isTaskFinish
     * @Param
     * @Return
     * @Description: task代码是否执行完成
     * @Throws
     */
    public synchronized boolean isTaskFinish()
    {
        return isTasksFinish;
    }

    private void init(Context context)
    {
        this.context = new WeakReference<Context>(context);
        caseParser = new CaseFileParser(context);
        caseParser.setExecutePath(OTSDirManager.getFullPath(OTSDirManager.OTS_PLAN_EXECUTE_DIR_LOCAL));
        caseParser.setReportPath(OTSDirManager.getFullPath(OTSDirManager.OTS_PLAN_REPORT));
        statusReporter = new TaskStatusRepoter(context);
        // Resets both flags so a new instance starts out as finished and not interrupted.
        isTasksFinish = true;
        isTasksInterrupt = false;
        tasks4stop = new ArrayList<CaseExecutor>();
        caseExecuteManager_taskObject_map = new LinkedHashMap<CaseExecutor, TaskObject>();
    }

    /**
     * @Method: executeMoreTask
     * @Param
     * @Return
     * @Description: 执行多个任务主程序
     * @Throws
     */
    private void executeMoreTask(Map<CaseExecutor, TaskObject> taskMap)
    {
        // Marks the batch as running so that a concurrent stopTasks waits until the loop below has
        // exited.
        isTasksFinish = false;
        int task_execute_index = 1;
        // The total reported here is the map size. With 3 tasks, the single-task events below
        // report positions 1, 2 and 3 out of 3.
        AutoEngineExecutionStateNotifier.getInstance().notifyOnTaskStart(taskMap.size());
        Iterator<Map.Entry<CaseExecutor, TaskObject>> iter = taskMap.entrySet().iterator();
        while (iter.hasNext() && !isTasksInterrupt)
        {
            Map.Entry<CaseExecutor, TaskObject> entry = iter.next();
            CaseExecutor caseExecuteManager = entry.getKey();
            TaskObject taskObject = entry.getValue();
            AutoEngineExecutionStateNotifier.getInstance().notifyOnSingleTaskStart(taskObject,
                    task_execute_index, taskMap.size());

            // The case ID is the scriptitem of the first task item; it stays empty when the task
            // has no items.
            String caseID = "";
            if (taskObject.taskItemList != null && !taskObject.taskItemList.isEmpty())
            {
                caseID = taskObject.taskItemList.get(0).scriptitem;
            }
            statusReporter.sendExecuteStatus(taskObject.getTaskname(), taskObject.getExcuteid()
                    + "", "101", taskObject.getTaskID() + "", caseID);

            // A stop that arrives after the start status was sent still skips execution, so that
            // task gets status 101 but never 103.
            if (isTasksInterrupt)
            {
                break;
            }

            caseExecuteManager.startRemoteCases();
            UtilsMethod.sleepHelper(1000);
            // A heartbeat value of 1 starts a thread that reposts a prebuilt 102 status every
            // getInterval() ms until the executor finishes.
            if (taskObject.getHeartbeat() == 1)
            {
                String status = statusReporter.getStatusString(taskObject.getTaskname(),
                        taskObject.getExcuteid() + "", "102", taskObject.getTaskID() + "", caseID);
                statusReporter.startReportStatusTask(status, taskObject.getInterval());
            }
            // Blocks this thread until the task's executor threads end, so tasks never overlap.
            caseExecuteManager.waitForAllCaseExecuteManagerThreadsEnd();
            if (taskObject.getHeartbeat() == 1)
            {
                statusReporter.stopReportStatusTask();
            }
            statusReporter.sendExecuteStatus(taskObject.getTaskname(), taskObject.getExcuteid()
                    + "", "103", taskObject.getTaskID() + "", caseID);
            AutoEngineExecutionStateNotifier.getInstance().notifyOnSingleTaskFinish(taskObject);
            task_execute_index++;

            taskObject.getHeartbeat();
            // Pauses for the task's interval before the loop checks for the next task; this pause
            // also happens after the last task.
            UtilsMethod.sleepHelper(taskObject.getInterval());
        }
        // Set after the loop ends either way, whether every task ran or the interrupt flag stopped
        // it early; this releases the wait in stopTasks.
        isTasksFinish = true;
        AutoEngineExecutionStateNotifier.getInstance().notifyOnTaskFinish();
    }

    /**
     * Created in init, filled by startRemoteCases and walked by stopTasks.
     */
    private List<CaseExecutor> tasks4stop;
}
