/*
 * Holds the heartbeat session as a single shared object and builds the JSON payload sent with each
 * beat. init copies the interval, privilege, server URL, client id, auth cookie, license state and
 * user state from a LoginResponse, then calls update. Callers set state, taskid and value
 * separately. update combines these with device, SIM, cell, signal and location readings from
 * EnvironmentInfo and with the app id and version from LoginManager. It caches the result as text,
 * which getHeartBeatInfo and toString return. heartBeatResp keeps the last reply stored by the
 * manager.
 */
package com.chinamobile.ots.saga.heartbeat;

import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.login.LoginManager;
import com.chinamobile.ots.saga.login.LoginResponse;
import com.chinamobile.ots.util.common.DecimalFormatUtil;
import com.chinamobile.ots.util.common.MD5Builder;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class HeartbeatBean {

	/**
	 * 心跳包的发送间隔时间
	 */
	private long interval = 15 * 1000;
	/**
	 * Copied from login but not written into the payload.
	 */
	private String privilege = null;
	private String heartBeatUrl = null;
	private String cliendID = null;
	private String authcookie = null;
	/**
	 * License and user state are stored only; update does not send them.
	 */
	private String licenseState = null;
	private String userState = null;
	private String heartBeatInfo = null;
	/**
	 * Last non-null reply from the server, written from the timer thread.
	 */
	private String heartBeatResp = null;
	/**
	 * state, taskid and value go out under the keys "state", "taskid" and "values". With org.json,
	 * putting a null removes the key, so these keys are absent until they are set.
	 */
	private String state = null;
	private String taskid = null;
	private String value = null;


	private HeartbeatBean() {

	}

	public static HeartbeatBean getInstance() {
		return HeartbeatBeanContainer.instance;
	}
	
	/**
	 * Fills and refreshes the shared instance, so getHeartBeatInfo has a payload as soon as this
	 * returns.
	 */
	public HeartbeatBean init(LoginResponse response) {
		initHeartbeatBean(response);
		update();
		return getInstance();
	}

	private void initHeartbeatBean(LoginResponse response){
		HeartbeatBean bean = getInstance();
		// The login interval replaces the 15000 default and is used as milliseconds by
		// Timer.schedule.
		bean.setInterval(response.getInterval());
		bean.setPrivilege(response.getPrivilege());
		// The login response's server value becomes the address every heartbeat is posted to.
		bean.setHeartBeatUrl(response.getServer());
		bean.setCliendID(response.getClientid());
		bean.setAuthcookie(response.getAuthcookie());
		bean.setLicenseState(response.getLicensestate());
		bean.setUserState(response.getUserstate());
		
	}
	
	/**
	 * Builds a new object on each call, so values read from the environment are current at call
	 * time. It returns the same text it caches.
	 */
	public String update() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("clientid", getCliendID());
			jObj.put("authcookie", getAuthcookie());
			jObj.put("state", getState());
			jObj.put("taskid", getTaskid());
			jObj.put("values", getValue());
			jObj.put("toolsversion",
					EnvironmentInfo.getInstance().getOtsInfo().getOtsVersion());
			jObj.put("revision",
					EnvironmentInfo.getInstance().getOtsInfo().getOtsRevision());
			// Coordinates are converted to sexagesimal form by DecimalFormatUtil, and the + ""
			// sends them as strings.
			jObj.put(
					"longitude",
					DecimalFormatUtil.convertLongitudeToSexagesimal(EnvironmentInfo
							.getInstance().getLocationData().longitude) + "");
			jObj.put(
					"latitude",
					DecimalFormatUtil.convertLatitudeToSexagesimal(EnvironmentInfo
							.getInstance().getLocationData().latitude) + "");
			jObj.put("velocity",
					EnvironmentInfo.getInstance().getLocationData().speed + "");
			jObj.put("cid", EnvironmentInfo.getInstance().getCellInfo().getCid());
			jObj.put("lac", EnvironmentInfo.getInstance().getCellInfo().getLac());
			jObj.put("pci", EnvironmentInfo.getInstance().getCellInfo().getPci());
			jObj.put("tac", EnvironmentInfo.getInstance().getCellInfo().getTac());
			// "signal" carries the GSM RSSI and "signal2" carries the LTE RSRP.
			jObj.put("signal", EnvironmentInfo.getInstance().getSignalInfo()
					.getGsmRSSI());
			jObj.put("signal2", EnvironmentInfo.getInstance().getSignalInfo()
					.getLteRSRP());
			jObj.put("imsi", EnvironmentInfo.getInstance().getSimInfo().getImsi());
			jObj.put("imei", EnvironmentInfo.getInstance().getDeviceInfo()
					.getImei());
			jObj.put("model", EnvironmentInfo.getInstance().getDeviceInfo()
					.getModel());
			String appid = LoginManager.getInstance().getAppID();
			// An app id that is null or empty falls back to the package name.
			if (appid == null || appid.equals("")) {
				appid = EnvironmentInfo.getInstance().getOtsInfo()
						.getOtsPackageName();
			}
			try {
				// The app id is sent as its MD5 hash; if MD5 is not available, the plain value is
				// sent.
				appid = MD5Builder.getMD5(appid);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			jObj.put("appid", appid);
			jObj.put("appversion", LoginManager.getInstance().getAppVersion());
			jObj.put("category", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Cached for getHeartBeatInfo and toString, which read it without rebuilding.
		heartBeatInfo  = jObj.toString();
		return jObj.toString();
	}
	
	@Override
	public String toString() {
		return heartBeatInfo;
	}
	
	public  String getHeartBeatInfo(){
		synchronized (heartBeatInfo) {
			return heartBeatInfo;
		}
	}
	
	public String getHeartBeatUrl(){
		return heartBeatUrl;
	}

	public void setHeartBeatUrl(String heartbeatUrl){
		this.heartBeatUrl = heartbeatUrl;
	}
	
	/**
	 * 获取心跳包发送时间间隔
	 * 
	 * @return
	 */
	public long getInterval() {
		return interval;
	}

	/**
	 * 设置心跳包发送时间间隔
	 * 
	 * @param interval
	 */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	public String getPrivilege() {
		return privilege;
	}

	public void setPrivilege(String privilege) {
		this.privilege = privilege;
	}

	public String getHeartBeatResp(){
		return heartBeatResp;
	}

	/**
	 * Synchronized because the heartbeat task writes this field from the timer thread.
	 */
	public synchronized void setHeartBeatResp(String heartBeatResp){
		this.heartBeatResp = heartBeatResp;
	}
	
	
	public String getCliendID() {
		return cliendID;
	}

	public void setCliendID(String cliendID) {
		this.cliendID = cliendID;
	}

	public String getAuthcookie() {
		return authcookie;
	}

	public void setAuthcookie(String authcookie) {
		this.authcookie = authcookie;
	}
	
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}
	
	public String getTaskid() {
		return taskid;
	}

	public void setTaskid(String taskid) {
		this.taskid = taskid;
	}


	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
	public String getLicenseState() {
		return licenseState;
	}

	public void setLicenseState(String licenseState) {
		this.licenseState = licenseState;
	}

	public String getUserState() {
		return userState;
	}

	public void setUserState(String userState) {
		this.userState = userState;
	}
	
	
	private static class HeartbeatBeanContainer {
		private static HeartbeatBean instance = new HeartbeatBean();
	}
	
}
