/*
 * Read-only holder for a code, an int version, a domain and three Operation groups, reachable only
 * through getters.
 */
package com.talrorel.school.add.xxt.jar.bean;

/**
 * 校易家对接配置
 */
public class ConfigBean {
	private String code;
	private int version;
	private String domain;
	private Operation appToapp;
	private Operation normal;
	private Operation appToh5;

	public String getCode() {
		return code;
	}

	public int getVersion() {
		return version;
	}

	public String getDomain() {
		return domain;
	}

	public Operation getAppToapp() {
		return appToapp;
	}

	public Operation getNormal() {
		return normal;
	}

	public Operation getAppToh5() {
		return appToh5;
	}
}
