/*
 * Grade levels mapped to int codes: -1 to -7 and 0 for nursery stages, 1–16 for primary through
 * college years, and 99 for OTHER. fromValue turns a code into a constant. getDisplayName, which
 * toString also returns, gives a short Chinese grade label, and several nursery codes share one
 * label.
 */
package net.quatenex.szxy.android.enums;

public enum GradeEnum {

	NURSERY_ONE(-1),NURSERY_TWO(-2),NURSERY_THREE(-3),
	NURSERY_FOUR(-4),NURSERY_FIVE(-5),NURSERY_SIX(-6),
	NURSERY_SEVEN(-7),NURSERY_PRIMARY(0),
	PRIMARY_ONE(1) ,PRIMARY_TWO(2) , PRIMARY_THREE(3) ,
	PRIMARY_FOUR(4) ,PRIMARY_FIVE(5) ,PRIMARY_SIX(6) ,
	JUNIOR_ONE(7) , JUNIOR_TWO(8) , JUNIOR_THREE(9) ,
	SENIOR_ONE(10), SENIOR_TWO(11) , SENIOR_THREE(12),
	COLLEGE_ONE(13),COLLEGE_TWO(14),COLLEGE_THREE(15),COLLEGE_FOUR(16),
	OTHER(99);
	
	private int value;
	
	private GradeEnum(int value) {
		this.value = value;
	}
	
	/**
	 * Any code without a case, such as 17, -8 or 99 itself, falls to default and yields OTHER, so
	 * the result is never null; e.g. fromValue(7) gives JUNIOR_ONE.
	 */
	public static GradeEnum fromValue(int value) {
		switch(value){
			case -7: return NURSERY_SEVEN;
			case -6: return NURSERY_SIX;
			case -5: return NURSERY_FIVE;
			case -4: return NURSERY_FOUR;
			case -3: return NURSERY_THREE;
			case -2: return NURSERY_TWO;
			case -1: return NURSERY_ONE;
			case  0: return NURSERY_PRIMARY;
			case  1: return PRIMARY_ONE;
			case  2: return PRIMARY_TWO;
			case  3: return PRIMARY_THREE;
			case  4: return PRIMARY_FOUR;
			case  5: return PRIMARY_FIVE;
			case  6: return PRIMARY_SIX;
			case  7: return JUNIOR_ONE;
			case  8: return JUNIOR_TWO;
			case  9: return JUNIOR_THREE;
			case  10: return SENIOR_ONE;
			case  11: return SENIOR_TWO;
			case  12: return SENIOR_THREE;
			case  13: return COLLEGE_ONE;
			case  14: return COLLEGE_TWO;
			case  15: return COLLEGE_THREE;
			case  16: return COLLEGE_FOUR;
			default : return OTHER;
		}
	}

	
	/**
	 * Every constant has a case, so the result is never null. Labels are not unique: -1 to -3
	 * share "幼小", -4 and -5 share "幼中", and -6, -7 and 0 share "幼大", so a label cannot be mapped
	 * back to a single code.
	 */
	public String getDisplayName() {
		String str = null;
		switch(this){
			case PRIMARY_ONE : str="小一";break;
			case PRIMARY_TWO : str="小二";break;
			case PRIMARY_THREE : str="小三";break;
			case PRIMARY_FOUR : str="小四";break;
			case PRIMARY_FIVE : str="小五";break;
			case PRIMARY_SIX : str="小六";break;
			case JUNIOR_ONE : str="初一";break;
			case JUNIOR_TWO : str="初二";break;
			case JUNIOR_THREE : str="初三";break;
			case SENIOR_ONE : str="高一";break;
			case SENIOR_TWO : str="高二";break;
			case SENIOR_THREE : str="高三";break;
			case COLLEGE_ONE : str="大一";break;
			case COLLEGE_TWO : str="大二";break;
			case COLLEGE_THREE : str="大三";break;
			case COLLEGE_FOUR : str="大四";break;
			case NURSERY_ONE : str="幼小";break;
			case NURSERY_TWO : str="幼小";break;
			case NURSERY_THREE : str="幼小";break;
			case NURSERY_FOUR : str="幼中";break;
			case NURSERY_FIVE : str="幼中";break;
			case NURSERY_SIX : str="幼大";break;
			case NURSERY_SEVEN : str="幼大";break;
			case NURSERY_PRIMARY : str="幼大";break;
			case OTHER : str="其他" ; break;
		}
		return str;
	}
	
	
	/**
	 * Returns the label rather than the constant name, so valueOf(toString()) does not find the
	 * constant.
	 */
	@Override
	public String toString() {
		return this.getDisplayName();
	}
}
