/*
 * Enum of exam scoring scales with int codes 1–10, where toString gives a Chinese label.
 * Declaration order differs from code order: FULLUNKOWN is 9 but is declared before FULL60 (7) and
 * FULL160 (8).
 */
package net.quatenex.szxy.android.enums;

public enum ExamScoreEnum {
	FULL100(1) , FULL120(2) , FULL150(3) ,
	FULL2(4) , FULL3(5) , FULL5(6) ,
	FULLUNKOWN(9) , FULL60(7) , FULL160(8),
	FUL300(10);
	
	
	private int value;
	
	private ExamScoreEnum(int value) {
		this.value = value;
	}
	
	
	/**
	 * Every constant has a case, so the label is never null.
	 */
	@Override
	public String toString() {
		String score = null;
		switch (this) {
			case FULL100: score="百分制";break;
			case FULL120: score="120分制";break;
			case FULL150: score="150分制";break;
			case FULL2: score="二级分制";break;
			case FULL3: score="三级分制";break;
			case FULL5: score="五级分制";break;
			case FULLUNKOWN: score="60分制";break;
			case FULL60: score="60分制";break;
			case FULL160: score="160分制";break;
			case FUL300 : score = "300分制";break;
		}
		return score;
	}
}
