/*
 * Detailed feed adding a domain, an id and title pair, a FeedAnswer list and a live flag, with the
 * ListField annotation naming the answers field. clone delegates to deepCopy, which first clones
 * every field shallowly through Object.clone and then replaces the shared answers list with a new
 * list of per-answer copies. Edits to the copy's list or its answers therefore don't reach the
 * original. toString lists id, stats, image and text instead of JSON.
 */
package com.obbelix.common.model;

import com.annotation.ListField;

import java.util.ArrayList;
import java.util.List;

@ListField(name = "answers")
public class FeedDetail extends Feed implements Cloneable {

	private static final long serialVersionUID = 7277524574692871679L;

	private String domain;
	private String ClzcLiterId;
	private String ClzcLiterTitle;
	private List<FeedAnswer> answers;
	private int hasSocial;
	private String list;
	private boolean liveAble;

	public FeedDetail() {
		super();
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return this.deepCopy();
	}

	public String getClzcLiterId() {
		return ClzcLiterId;
	}

	public void setClzcLiterId(String clzcLiterId) {
		ClzcLiterId = clzcLiterId;
	}

	public String getClzcLiterTitle() {
		return ClzcLiterTitle;
	}

	public void setClzcLiterTitle(String clzcLiterTitle) {
		ClzcLiterTitle = clzcLiterTitle;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public List<FeedAnswer> getAnswers() {
		return answers;
	}

	public void setAnswers(List<FeedAnswer> answers) {
		this.answers = answers;
	}

	public boolean isLiveAble() {
		return liveAble;
	}

	public void setLiveAble(boolean liveAble) {
		this.liveAble = liveAble;
	}

	public FeedDetail deepCopy() {
		FeedDetail feedDetail = null;
		try {
			// No class above overrides clone, so this is Object.clone, which copies every field,
			// the answers reference included.
			feedDetail = (FeedDetail) super.clone();
			if (answers != null) {
				List<FeedAnswer> feedAnswers = new ArrayList<FeedAnswer>();
				// Null entries are dropped, so a list of a, null and b becomes a two-element list;
				// a null list stays null in the copy.
				for (FeedAnswer answer : answers) {
					if (answer != null) {
						feedAnswers.add(answer.copy());
					}
				}
				feedDetail.setAnswers(feedAnswers);
			} else {
				feedDetail.setAnswers(null);
			}
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return feedDetail;
	}

	@Override
	public String toString() {
		return "fid = " + getFid() + ", stats = " + getStats() + ", img = "
				+ getImg() + ", text = " + getText();
	}
}
