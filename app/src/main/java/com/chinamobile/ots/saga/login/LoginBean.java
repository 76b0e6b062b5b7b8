/*
 * Mutable record of user, organisation, device and app fields, serialized to JSON for the login
 * and license-apply requests. Every field starts as an empty string, so toJson writes all thirteen
 * keys even when nothing was set. Setters accept null, and JSONObject.put drops a key whose value
 * is null.
 */
package com.chinamobile.ots.saga.login;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录及License申请时上报的用户和设备信息
 */
public class LoginBean {
	/**
	 * Each field's JSON key is spelled out separately in toJson, so renaming a field leaves the
	 * key sent to the server unchanged.
	 */
	private String phoneNo = "";
	private String description = "";
	private String belongInfo = "";
	private String districtInfo = "";
	private String department = "";
	private String subDepartment = "";
	private String testProject = "";
	private String orgCode = "";
	private String orgName = "";
	/**
	 * LoginManager.getLoginBean fills this with the device IMEI, or with "N/A" when it has no
	 * context.
	 */
	private String imei = "";
	/**
	 * LoginManager.getLoginBean overwrites the three app fields on every call, so a value set
	 * directly through these setters is lost on the next call.
	 */
	private String appID = "";
	private String appName = "";
	private String appVersion = "";

	public String getPhoneNo() {
		return phoneNo;
	}

	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getBelongInfo() {
		return belongInfo;
	}

	public void setBelongInfo(String belongInfo) {
		this.belongInfo = belongInfo;
	}

	public String getDistrictInfo() {
		return districtInfo;
	}

	public void setDistrictInfo(String districtInfo) {
		this.districtInfo = districtInfo;
	}

	public String getDepartment() {
		return department;
	}

	public void setDepartment(String department) {
		this.department = department;
	}

	public String getSubDepartment() {
		return subDepartment;
	}

	public void setSubDepartment(String subDepartment) {
		this.subDepartment = subDepartment;
	}

	public String getTestProject() {
		return testProject;
	}

	public void setTestProject(String testProject) {
		this.testProject = testProject;
	}

	public String getOrgCode() {
		return orgCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	public String getOrgName() {
		return orgName;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getAppID() {
		return appID;
	}

	public void setAppID(String appID) {
		this.appID = appID;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	/**
	 * 转为JSON字符串
	 */
	public String toJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put("phoneNo", phoneNo);
			obj.put("description", description);
			obj.put("belongInfo", belongInfo);
			obj.put("districtInfo", districtInfo);
			obj.put("department", department);
			obj.put("subDepartment", subDepartment);
			obj.put("testProject", testProject);
			obj.put("orgCode", orgCode);
			obj.put("orgName", orgName);
			obj.put("imei", imei);
			obj.put("appID", appID);
			obj.put("appName", appName);
			obj.put("appVersion", appVersion);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}
}
