/*
 * Gson fills this from evaluation JSON: a list of lines, each with sample text, user text and a
 * float score.
 */
package com.king.valuate.spell.bean;

import java.util.List;

/**
 * 录音评测结果（评测 SDK 返回的 json）
 */
public class EvaluateResult {

	/**
	 * Stays null when the JSON has no lines key or when parseJsonResult fell back to an empty
	 * result.
	 */
	private List<Line> lines;

	public List<Line> getLines() {
		return lines;
	}

	/**
	 * 一句的评测结果
	 */
	public static class Line {
		private String sample;
		private String usertext;
		private float score;

		public String getSample() {
			return sample;
		}

		public String getUsertext() {
			return usertext;
		}

		public float getScore() {
			return score;
		}

		@Override
		public String toString() {
			return "Line [sample=" + sample + ", usertext=" + usertext + ", score=" + score + "]";
		}
	}
}
