package net.quatenex.szxy.android.interfaces;

import net.quatenex.szxy.android.entity.Result;

/**
 * 异步任务失败回调
 * 
 */
public interface AsyncTaskFailCallback {
	/**
	 * 失败回调
	 * @param result
	 */
	public abstract void failCallback(Result result);
}
