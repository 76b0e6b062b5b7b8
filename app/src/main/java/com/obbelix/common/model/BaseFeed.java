/*
 * Abstract feed base holding an id, a creation time and a subject, which stays SUBJECT_UNKNOWN
 * until setSubject replaces it; toString shows only the id, replacing the JSON form BBObject would
 * give.
 */
package com.obbelix.common.model;

public abstract class BaseFeed extends BBObject {

	public static final String SUBJECT_UNKNOWN = "subject_unknow";
	public static final int TYPE_NORMAL_FEED = 0;
	public static final int TYPE_LIVE_FEED = 1;
	private static final long serialVersionUID = 6450275559471066512L;

	private String fid;
	private String createTime;
	public String subject = SUBJECT_UNKNOWN;

	public String getFid() {
		return fid;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	@Override
	public String toString() {
		return "fid :" + getFid();
	}
}
