/*
 * Read-only item with relate id, title, description and a push time held as a long.
 */
package com.talrorel.school.add.xxt.jar.bean;

public class Info {
	private String relateId;
	private String title;
	private String desc;
	private long pushTime;

	public String getRelateId() {
		return relateId;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	public long getPushTime() {
		return pushTime;
	}
}
