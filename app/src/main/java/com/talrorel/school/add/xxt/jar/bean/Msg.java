/*
 * Read-only item whose push time is a string, unlike Info's long; getaTitle and getbTitle read
 * aTitle and bTitle.
 */
package com.talrorel.school.add.xxt.jar.bean;

public class Msg {
	private String contentId;
	private String aTitle;
	private String bTitle;
	private String pushTime;
	private String contentType;

	public String getContentId() {
		return contentId;
	}

	public String getaTitle() {
		return aTitle;
	}

	public String getbTitle() {
		return bTitle;
	}

	public String getPushTime() {
		return pushTime;
	}

	public String getContentType() {
		return contentType;
	}
}
