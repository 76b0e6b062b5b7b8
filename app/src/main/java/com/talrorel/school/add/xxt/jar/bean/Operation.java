/*
 * Groups a list of FuncPort entries; ConfigBean holds three of these.
 */
package com.talrorel.school.add.xxt.jar.bean;

import java.util.List;

/**
 * 一类端口（appToapp / normal / appToh5）
 */
public class Operation {
	private List<FuncPort> funcPorts;

	public List<FuncPort> getFuncPorts() {
		return funcPorts;
	}
}
