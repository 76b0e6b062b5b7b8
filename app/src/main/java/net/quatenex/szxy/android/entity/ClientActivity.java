/*
 * Holds one client activity as a serializable record: id, name, begin and end time, user count,
 * link, picture link and sponsor name.
 */
package net.quatenex.szxy.android.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * 客户端活动
 */
public class ClientActivity implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable as fields change.
	 */
	private static final long serialVersionUID = 2963414093637302118L;

	private String id;

	private String name;

	/**
	 * Both times may be null, and nothing here checks that the begin time comes before the end
	 * time.
	 */
	private Date beginTime;

	private Date endTime;

	private int userCount;

	private String url;

	private String picUrl;

	private String sponsorName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	/**
	 * The title is read from the name field, the same field setName writes.
	 */
	public String getTitle() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Date getBeginTime() {
		return beginTime;
	}

	public void setBeginTime(Date beginTime) {
		this.beginTime = beginTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setUserCount(int userCount) {
		this.userCount = userCount;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Returns picUrl, the field setPicUrl writes.
	 */
	public String getPictureUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getSponsorName() {
		return sponsorName;
	}

	public void setSponsorName(String sponsorName) {
		this.sponsorName = sponsorName;
	}
}
