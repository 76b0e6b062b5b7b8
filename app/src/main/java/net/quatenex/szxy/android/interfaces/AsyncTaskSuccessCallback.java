package net.quatenex.szxy.android.interfaces;

import net.quatenex.szxy.android.entity.Result;

/**
 * 异步任务成功回调
 * 
 */
public interface AsyncTaskSuccessCallback {
	/**
	 * 成功回调
	 * @param result
	 */
	public abstract void successCallback(Result result);
}
