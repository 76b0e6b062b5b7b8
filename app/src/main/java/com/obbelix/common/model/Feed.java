/*
 * Feed adding image, text, stats and an upload flag to BaseFeed's id and subject; its accessors
 * only read or write fields, and toString is still BaseFeed's id-only form.
 */
package com.obbelix.common.model;

public class Feed extends BaseFeed {

	private static final long serialVersionUID = 1555118158659878949L;
	private String updateTime;
	private String img;
	private String text;
	private String tagId;
	private String stats;
	private String statsDsc;
	private boolean hasUpload;
	private String isWrong;

	public Feed() {
		super();
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getText() {
		return text;
	}

	public String getStats() {
		return stats;
	}

	public void setStats(String stats) {
		this.stats = stats;
	}

	public void setStatsDsc(String statsDsc) {
		this.statsDsc = statsDsc;
	}

	/**
	 * A new Feed reads false here, since the boolean field starts unset and only setHasUpload
	 * changes it.
	 */
	public boolean isHasUpload() {
		return hasUpload;
	}

	public void setHasUpload(boolean hasUpload) {
		this.hasUpload = hasUpload;
	}
}
