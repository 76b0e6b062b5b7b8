/*
 * Carries ten string fields for a user, covering phone number, region, organization, project and
 * role, as a Serializable bean with plain getters and setters. No field has a default or a check,
 * so each one is null until set.
 */
package com.chinamobile.ots;

import java.io.Serializable;

/**
 * 向 CTP 注册的用户信息
 */
public class OTSRegister implements Serializable {

	/**
	 * An explicit serial version keeps serialized copies independent of a version computed from
	 * the class shape. They stay loadable if fields are added, with the new fields left null.
	 */
	private static final long serialVersionUID = 1L;

	private String phoneNum;
	private String province;
	private String district;
	private String description;
	private String department;
	private String subDepartment;
	private String orgCode;
	private String orgName;
	private String projectCode;
	private String userRole;

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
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

	public String getProjectCode() {
		return projectCode;
	}

	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}

	public String getUserRole() {
		return userRole;
	}

	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}
}
