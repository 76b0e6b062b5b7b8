/*
 * Parsed form of the login reply: heartbeat interval and server, client ID, auth cookie,
 * privilege, license state and user state. parse copies each field from the JSON when it is
 * present and otherwise keeps the default. LoginManager treats a non-empty server as the signal to
 * start heartbeats.
 */
package com.chinamobile.ots.saga.login;

import org.json.JSONObject;

/**
 * CTP登录应答：心跳地址、间隔、客户端ID、认证cookie及License/用户状态
 */
public class LoginResponse {
	/**
	 * Used when the reply has no interval key; optLong also falls back to it when the value cannot
	 * be read as a number.
	 */
	private long interval = 15000;
	private String privilege = "";
	private String server = "";
	private String clientid = "";
	private String authcookie = "";
	private String licensestate = "";
	private String userstate = "";

	/**
	 * 解析应答json，字段缺失时保留默认值；不是json时返回null
	 */
	public static LoginResponse parse(String json) {
		try {
			// Throws for text that is not a JSON object, such as an array, plain words or null.
			// The catch turns that into a null result.
			JSONObject jo = new JSONObject(json);
			LoginResponse r = new LoginResponse();
			r.interval = jo.optLong("interval", r.interval);
			r.privilege = jo.optString("privilege", r.privilege);
			r.server = jo.optString("server", r.server);
			r.clientid = jo.optString("clientid", r.clientid);
			r.authcookie = jo.optString("authcookie", r.authcookie);
			r.licensestate = jo.optString("licensestate", r.licensestate);
			r.userstate = jo.optString("userstate", r.userstate);
			return r;
		} catch (Exception e) {
			return null;
		}
	}

	public long getInterval() {
		return interval;
	}

	public String getPrivilege() {
		return privilege;
	}

	public String getServer() {
		return server;
	}

	public String getClientid() {
		return clientid;
	}

	public String getAuthcookie() {
		return authcookie;
	}

	public String getLicensestate() {
		return licensestate;
	}

	public String getUserstate() {
		return userstate;
	}
}
