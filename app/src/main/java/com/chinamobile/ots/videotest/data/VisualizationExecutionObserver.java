/*
 * Receives test progress as detail and summary text, then a final call with any number of result
 * strings.
 */
package com.chinamobile.ots.videotest.data;

/**
 * 测试进度观察者，由VisualizationExecutionStateNotifier通知
 */
public interface VisualizationExecutionObserver {

	public void onDetailProgress(String progressInformation);

	public void onSummaryProgress(String progressInformation);

	public void onFinish(String... result);
}
