/*
 * Read-only triple of id, url and its Param list, each exposed only by a getter.
 */
package com.talrorel.school.add.xxt.jar.bean;

import java.util.List;

/**
 * 一个端口：id、相对地址及其参数
 */
public class FuncPort {
	private String id;
	private String url;
	private List<Param> params;

	public String getId() {
		return id;
	}

	public String getUrl() {
		return url;
	}

	public List<Param> getParams() {
		return params;
	}
}
