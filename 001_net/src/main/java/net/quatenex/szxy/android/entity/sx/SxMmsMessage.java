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

	public void setMmsId(String mmsId) {
		this.mmsId = mmsId;
	}

	public String getContent() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSendTime() {
		return creationTime;
	}

	public void setCreationTime(String creationTime) {
		this.creationTime = creationTime;
	}
}
