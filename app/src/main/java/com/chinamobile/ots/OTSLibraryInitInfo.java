/*
 * Holds nine string settings in a Serializable bean, each with a plain getter and setter. Nothing
 * is validated, defaulted or derived, so every field stays null until its setter is called, and
 * callers must handle that null themselves.
 */
package com.chinamobile.ots;

import java.io.Serializable;

/**
 * OTS 核心初始化参数
 */
public class OTSLibraryInitInfo implements Serializable {

	/**
	 * An explicit serial version stops Java serialization from computing one from the class shape.
	 * Adding fields later still lets older serialized copies load, with the new fields left null.
	 */
	private static final long serialVersionUID = 1L;

	private String appID;
	private String appName;
	private String appVersion;
	private String description;
	private String district;
	private String phoneNum;
	private String projectCode;
	private String province;
	private String userRole;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getProjectCode() {
		return projectCode;
	}

	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getUserRole() {
		return userRole;
	}

	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}
}
