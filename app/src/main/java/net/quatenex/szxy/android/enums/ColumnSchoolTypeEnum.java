/*
 * Enum of school levels, each holding an int code, where toString returns a Chinese label instead
 * of the constant name.
 */
package net.quatenex.szxy.android.enums;

public enum ColumnSchoolTypeEnum {

	NEET(0),
	PRESCHOOL(1),//学前
	PRIMARY(2),//小学
	MIDDLESCHOOL(3),//中学
	COLLEGE(4);//高校


	private int value;

	private ColumnSchoolTypeEnum(int value){
		this.value = value;
	}


	/**
	 * Every constant has a case, so the label is never null for a declared constant.
	 */
	public String toString(){
		String typeStr = null;
		switch(this){
			case PRESCHOOL: typeStr="学前";break;
			case PRIMARY: typeStr="小学";break;
			case MIDDLESCHOOL: typeStr="中学";break;
			case COLLEGE: typeStr="高校";break;
			case NEET: typeStr="家里蹲";break;
		}
		return typeStr;
	}
}
