/*
 * Holds one sent message. Every field is a String, including the creation time, and getContent and
 * getSendTime read fields whose setters have other names.
 */
package net.quatenex.szxy.android.entity.sx;

import java.io.Serializable;

/**
 * 最近发送的彩信
 */
public class SxMmsMessage implements Serializable {
	private static final long serialVersionUID = 8130529634105882647L;
	private String mmsId;
	private String title;
	private String creationTime;
	private String sender;
	/**
	 * receivers is a single String, not a list. Any splitting is up to the caller.
	 */
	private String receivers;
	private String pictureUrl;
	private String realContent;

	public String getMmsId() {
		return mmsId;
	}

	public void setMmsId(String mmsId) {
		this.mmsId = mmsId;
	}

	/**
	 * Returns title, not realContent; realContent has its own getter.
	 */
	public String getContent() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Returns the text passed to setCreationTime, unparsed.
	 */
	public String getSendTime() {
		return creationTime;
	}

	public void setCreationTime(String creationTime) {
		this.creationTime = creationTime;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getReceivers() {
		return receivers;
	}

	public void setReceivers(String receivers) {
		this.receivers = receivers;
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
