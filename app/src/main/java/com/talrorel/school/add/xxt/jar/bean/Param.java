/*
 * Read-only description of one parameter: its name, whether it is required, and free text.
 */
package com.talrorel.school.add.xxt.jar.bean;

/**
 * 端口参数说明
 */
public class Param {
	private String name;
	private boolean required;
	private String desc;

	public String getName() {
		return name;
	}

	public boolean isRequired() {
		return required;
	}

	public String getDesc() {
		return desc;
	}
}
