/*
 * Plain node of a synced case tree: id, name, URL, type, the parent's name and a list of child
 * nodes. Every field starts as null. Nothing ties parentName to the node that lists this one in
 * subCase, so callers must set both.
 */
package com.chinamobile.ots.saga.synccases.bean;

import java.util.List;

/**
 * 云端同步用例项（用例XML中的一个节点）
 */
public class SyncCaseBean {
	private String id;
	private String name;
	private String url;
	private String type;
	private String parentName;
	private List<SyncCaseBean> subCase;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public List<SyncCaseBean> getSubCase() {
		return subCase;
	}

	public void setSubCase(List<SyncCaseBean> subCase) {
		this.subCase = subCase;
	}
}
