/*
 * Callbacks for the login outcome: the raw reply on success, a reason text on failure.
 */
package com.chinamobile.ots.saga.login;

/**
 * 登录结果回调
 */
public interface LoginListener {

	public void onSuccess(String reult);

	public void onFailuer(String reason);
}
