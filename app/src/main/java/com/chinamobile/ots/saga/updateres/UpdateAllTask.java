/*
 * Background run that refreshes six cloud resources in a fixed order through
 * ResourceUpdateManager, and records whether any of them came back null or empty.
 */
package com.chinamobile.ots.saga.updateres;

/**
 * 更新全部云端资源，有一项取不到内容即记为失败
 */
public class UpdateAllTask extends Thread {

	private ResourceUpdateManager manager;

	private boolean failed = false;

	public UpdateAllTask(ResourceUpdateManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		// Reset at the start of each run. Read isFailed only after the thread has ended, for
		// example after join, because any of the six steps can set the failure.
		failed = false;
		// Every step runs, even after an earlier one has failed.
		check(manager.updateCloudServerJsonStr());
		check(manager.updateDeviceListJsonStr());
		check(manager.updateLicenseDepartmentJsonStr(ResourceUpdateManager.LANGUAGE_PARAM));
		check(manager.updateTestServerJsonStr(ResourceUpdateManager.ALLTESTSERVER));
		check(manager.updateVideoJsonStr(ResourceUpdateManager.LANGUAGE_PARAM));
		check(manager.updateWebJsonStr(ResourceUpdateManager.LANGUAGE_PARAM));
	}

	private void check(String content) {
		if (content == null || content.equals("")) {
			failed = true;
		}
	}

	public boolean isFailed() {
		return failed;
	}
}
