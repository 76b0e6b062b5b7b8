/*
 * Holds one pushed message: its id, title, time, picture URL and full content. All are plain
 * strings with getter and setter pairs.
 */
package net.quatenex.szxy.android.entity.sx;

import java.io.Serializable;

/**
 * 平台推送的彩信（手机报、平安彩信等）
 */
public class SxCPMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	/**
	 * time is kept as text, so sorting or comparing messages by time depends on its string format.
	 */
	private String time;
	private String pictureUrl;
	private String realContent;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public String getRealContent() {
		return realContent;
	}

	public void setRealContent(String realContent) {
		this.realContent = realContent;
	}
}
