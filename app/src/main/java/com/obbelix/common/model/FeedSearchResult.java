/*
 * Search-result model with the inherited status code and message, plus an image url, stats, a
 * domain, an id and title pair, a FeedAnswer list and a live flag, with the ListField annotation
 * naming answers. Unlike FeedDetail it does not extend the feed types and has no copy method.
 * getAnswers returns the stored list itself, so changes made through it affect this object.
 */
package com.obbelix.common.model;

import com.annotation.ListField;

import java.util.List;

@ListField(name = "answers")
public class FeedSearchResult extends BBObject {

	private static final long serialVersionUID = -8082000832804800655L;

	private String fid;
	private String imgUrl;
	private String stats;
	private String statsDsc;
	private String domain;
	private String ClzcLiterId;
	private String ClzcLiterTitle;
	private List<FeedAnswer> answers;
	private boolean liveAble;

	public String getClzcLiterId() {
		return ClzcLiterId;
	}

	public String getClzcLiterTitle() {
		return ClzcLiterTitle;
	}

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public List<FeedAnswer> getAnswers() {
		return answers;
	}

	public String getDomain() {
		return domain;
	}

	public String getStats() {
		return stats;
	}

	public void setStats(String stats) {
		this.stats = stats;
	}

	public String getStatsDsc() {
		return statsDsc;
	}

	public void setStatsDsc(String statsDsc) {
		this.statsDsc = statsDsc;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public boolean isLiveAble() {
		return liveAble;
	}
	
}
