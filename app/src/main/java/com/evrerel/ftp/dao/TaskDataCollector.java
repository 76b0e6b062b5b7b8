/*
 * One eagerly created instance hands out a TaskInfo per key, creating it on first request. Every
 * caller using the same key therefore shares the same object until release empties the registry.
 */
package com.evrerel.ftp.dao;

import com.evrerel.ftp.domain.TaskInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 收集各传输线程的任务信息，按线程ID（汇总项为 "detail"）存放
 */
public class TaskDataCollector {

	private static TaskDataCollector instance = new TaskDataCollector();

	/**
	 * Insertion order is kept, so getThreadTaskInfos lists threads in the order their entries were
	 * first requested.
	 */
	private final Map<String, TaskInfo> taskInfos = new LinkedHashMap<String, TaskInfo>();

	private TaskDataCollector() {
	}

	public static TaskDataCollector getInstance() {
		return instance;
	}

	/**
	 * 取任务信息，没有时新建
	 */
	public synchronized TaskInfo getTaskInfo(String id) {
		TaskInfo info = taskInfos.get(id);
		if (info == null) {
			info = new TaskInfo();
			taskInfos.put(id, info);
		}
		return info;
	}

	/**
	 * @return 各线程的任务信息（不含汇总项 "detail"）
	 */
	public synchronized List<TaskInfo> getThreadTaskInfos() {
		List<TaskInfo> list = new ArrayList<TaskInfo>();
		for (Map.Entry<String, TaskInfo> entry : taskInfos.entrySet()) {
			if (!"detail".equals(entry.getKey())) {
				list.add(entry.getValue());
			}
		}
		return list;
	}

	public synchronized void release() {
		// TaskInfo objects already handed out stay with their holders; the next getTaskInfo for
		// any key creates a fresh one.
		taskInfos.clear();
	}
}
