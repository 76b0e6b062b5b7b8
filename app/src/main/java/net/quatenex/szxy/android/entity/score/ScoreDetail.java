/*
 * Serializable record of one score entry: the rule name, the creation time kept as a string, and
 * the points added.
 */
package net.quatenex.szxy.android.entity.score;

import java.io.Serializable;

public class ScoreDetail implements Serializable {
	/**
	 * Changing this id makes instances serialized before the change fail to deserialize with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 3047729613446816644L;

	private String scoreRule;
	private String creationTime;

	private int addedScore;

	public String getScoreRule() {
		return scoreRule;
	}

	public void setScoreRule(String scoreRule) {
		this.scoreRule = scoreRule;
	}

	public String getCreationTime() {
		return creationTime;
	}

	public void setCreationTime(String creationTime) {
		this.creationTime = creationTime;
	}

	public int getAddedScore() {
		return addedScore;
	}

	/**
	 * The parameter is named addedPoint but it sets addedScore.
	 */
	public void setAddedScore(int addedPoint) {
		this.addedScore = addedPoint;
	}
}
