/*
 * Holds a list of task event strings; only adding and replacing the list are synchronised, and
 * getTaskEvent() returns the live list rather than a copy.
 */
package com.chinamobile.ots.videotest.data;

import java.util.ArrayList;
import java.util.List;

public class WebViewEventData {
	private List taskEvent = new ArrayList();

	public synchronized void addTaskEvent(String event) {
		taskEvent.add(event);
	}

	public void clearTaskEvent() {
		taskEvent.clear();
	}

	public String getTaskEvent(int index) {
		return (String) taskEvent.get(index);
	}

	public List getTaskEvent() {
		return taskEvent;
	}

	public int getTaskEventSize() {
		return taskEvent.size();
	}

	public synchronized void setTaskEvent(List taskEvent) {
		this.taskEvent = taskEvent;
	}
}
