/*
 * Pairs a total score with its list of detail entries. The total is stored as given and is not
 * summed from details.
 */
package net.quatenex.szxy.android.entity.score;

import java.util.List;

public class ScoreSummary {
	private int totalScore;
	private List<ScoreDetail> details;

	public int getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}

	public List<ScoreDetail> getDetails() {
		return details;
	}

	public void setDetails(List<ScoreDetail> details) {
		this.details = details;
	}
}
