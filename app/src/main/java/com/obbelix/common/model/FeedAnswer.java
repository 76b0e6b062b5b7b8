/*
 * Serializable, cloneable answer record in which clone and copy both return a shallow field copy
 * made by Object.clone, so the copy shares the same String references.
 */
package com.obbelix.common.model;

import java.io.Serializable;

public class FeedAnswer implements Serializable, Cloneable {

	private static final long serialVersionUID = -5573166786694366171L;
	private String aid;
	private String stem_html;
	private String answer;
	private String subject;
	private boolean isShare;

	public FeedAnswer() {
		super();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.copy();
	}

	public String getStemHtml() {
		return stem_html;
	}

	public String getAnswer() {
		return answer;
	}

	public String getSubject() {
		return subject;
	}

	/**
	 * FeedDetail.deepCopy calls this for each answer; it would return null if Object.clone threw,
	 * but implementing Cloneable keeps that exception from being raised.
	 */
	public FeedAnswer copy() {
		FeedAnswer clone = null;
		try {
			clone = (FeedAnswer) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return clone;
	}
}
