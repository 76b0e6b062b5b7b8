/*
 * Keeps one login session with the CTP server for the whole process: the app identity, a login
 * bean built on first use, and a logged-in flag. login runs on a new thread and, when asked, first
 * checks the cached license state. It then POSTs the bean as JSON. On a 200 reply that names a
 * heartbeat server, it sets up and starts the heartbeat, then notifies the listener. Call the app
 * setters before login, because getLoginBean copies them into the bean on each call. logout stops
 * the heartbeat, and close drops the bean so the next login rebuilds it.
 */
package com.chinamobile.ots.saga.login;

import android.content.Context;

import com.chinamobile.ots.saga.heartbeat.HeartBeatManager;
import com.chinamobile.ots.saga.heartbeat.HeartbeatBean;
import com.chinamobile.ots.saga.heartbeat.HeartbeatMsgDispatch;
import com.chinamobile.ots.saga.license.LicenseStateChecker;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.DeviceInfoUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * CTP服务器登录管理（单例）
 */
public class LoginManager {

	private static LoginManager instance = new LoginManager();

	private String appID = "";
	private String appName = "";
	private String appVersion = "";
	private LoginBean loginBean = null;
	/**
	 * Written by the login thread, and by callers of logout and close.
	 */
	private boolean isLogin = false;

	private LoginManager() {
	}

	public static LoginManager getInstance() {
		return instance;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppID() {
		return appID;
	}

	public String getAppVersion() {
		return appVersion;
	}

	/**
	 * 重新登录（不关心结果）
	 */
	public void login(Context context, boolean isAutoLogin, boolean isCheckLicense) {
		login(context, isAutoLogin, isCheckLicense, null);
	}

	/**
	 * 当前的登录信息，第一次取时以设备信息创建
	 */
	public synchronized LoginBean getLoginBean(Context context) {
		// The IMEI is fixed when the bean is created. Later calls reuse the bean and only refresh
		// the app fields, so a context passed later has no effect until close clears the bean.
		if (loginBean == null) {
			loginBean = new LoginBean();
			loginBean.setImei(context == null ? "N/A" : DeviceInfoUtil.getIMEI(context));
		}
		loginBean.setAppID(appID);
		loginBean.setAppName(appName);
		loginBean.setAppVersion(appVersion);
		return loginBean;
	}

	/**
	 * 在新线程中登录CTP服务器；需要检查License时License无效即登录失败
	 */
	public void login(final Context context, boolean isAutoLogin, final boolean isCheckLicense, final LoginListener listener) {
		new Thread() {
			public void run() {
				// Reads LicenseStateChecker's cached flag, so LicenseStateChecker.init must have
				// run first. Without it the flag is false, and every login that checks the license
				// fails here before any request is sent.
				if (isCheckLicense && !LicenseStateChecker.getInstance().isLicenseValid()) {
					isLogin = false;
					if (listener != null)
						listener.onFailuer("license invalid");
					return;
				}
				String body = getLoginBean(context).toJson();
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(SagaUrl.LoginUrl.LOGIN).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/json");
					OutputStream out = conn.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.flush();
					out.close();
					int code = conn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
						StringBuilder sb = new StringBuilder();
						String line;
						while ((line = br.readLine()) != null) {
							sb.append(line);
						}
						br.close();
						// Set on any 200 status before the body is parsed, so a reply that cannot
						// be parsed still counts as a login.
						isLogin = true;
						// 登录应答带心跳参数时开始心跳
						LoginResponse response = LoginResponse.parse(sb.toString());
						// A missing or empty server field, or a body that is not JSON (parse then
						// returns null), skips the heartbeat, but the login still succeeds.
						if (response != null && response.getServer() != null && !response.getServer().equals("")) {
							// Order matters: the manager is initialised with the bean filled from
							// the reply and is given its listener, both before startHeartbeat.
							HeartBeatManager.getInstance().init(HeartbeatBean.getInstance().init(response));
							HeartBeatManager.getInstance().setListener(new HeartbeatMsgDispatch(context));
							HeartBeatManager.getInstance().startHeartbeat();
						}
						if (listener != null)
							listener.onSuccess(sb.toString());
					} else {
						isLogin = false;
						if (listener != null)
							listener.onFailuer("response code " + code);
					}
				} catch (Exception e) {
					// Also reached when heartbeat setup or the success callback throws after
					// isLogin was set to true. In that case the flag is reset here and the
					// listener hears a failure.
					isLogin = false;
					if (listener != null)
						listener.onFailuer(String.valueOf(e.getMessage()));
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		}.start();
	}

	public void logout() {
		isLogin = false;
		// Only stops the heartbeat; unlike close, the login bean is kept.
		HeartBeatManager.getInstance().stopHeartbeat();
	}

	public void close() {
		isLogin = false;
		// close does not stop the heartbeat; call logout as well to end it.
		loginBean = null;
	}
}
