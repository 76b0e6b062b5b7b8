/*
 * Single shared dispatcher that forwards summary progress, detail progress and finish events to
 * every registered observer. getInstance returns one instance created on first use through a
 * holder class, and each method works on that instance's list even when called on another
 * instance. The copy-on-write list lets observers register or unregister while a notification is
 * being delivered, since each loop walks a snapshot.
 */
package com.chinamobile.ots.videotest.data;

import java.util.concurrent.CopyOnWriteArrayList;

public class VisualizationExecutionStateNotifier {
	private CopyOnWriteArrayList<VisualizationExecutionObserver> observers = new CopyOnWriteArrayList<VisualizationExecutionObserver>();

	VisualizationExecutionStateNotifier() {
	}

	public static VisualizationExecutionStateNotifier getInstance() {
		return VisualizationExecutionStateNotifierContainer.instance;
	}

	private CopyOnWriteArrayList<VisualizationExecutionObserver> getObservers() {
		return observers;
	}

	public void notifyOnDetailProgress(String progressInformation) {
		for (VisualizationExecutionObserver observer : getInstance()
				.getObservers()) {
			observer.onDetailProgress(progressInformation);
		}
	}

	public void notifyOnFinish(String... result) {
		for (VisualizationExecutionObserver observer : getInstance()
				.getObservers()) {
			observer.onFinish(result);
		}
	}

	public void notifyOnSummaryProgress(String progressInformation) {
		for (VisualizationExecutionObserver observer : getInstance()
				.getObservers()) {
			observer.onSummaryProgress(progressInformation);
		}
	}

	/**
	 * Skips an observer the list already contains, so repeated registration does not add it twice.
	 */
	public void register(VisualizationExecutionObserver observer) {
		if (!getInstance().getObservers().contains(observer))
			getInstance().getObservers().add(observer);
	}

	public void unregister(VisualizationExecutionObserver observer) {
		if (getInstance().getObservers().contains(observer))
			getInstance().getObservers().remove(observer);
	}

	public void unregisterAll() {
		getInstance().getObservers().clear();
	}

	static class VisualizationExecutionStateNotifierContainer {
		static final VisualizationExecutionStateNotifier instance = new VisualizationExecutionStateNotifier();

		private VisualizationExecutionStateNotifierContainer() {
		}
	}
}
