/*
 * Maps the integer codes 1 to 3 to image, video and text, and valueOf(int) returns UNKOWN for 0
 * and for any other code.
 */
package net.quatenex.szxy.android.enums;

public enum ElecGrowEnum {
	
	IAMGE(1),
	VIDEO(2),
	TEXT(3),
	UNKOWN(0);
	
	private int value;
	
	private ElecGrowEnum(int value){
		this.value = value;
	}
	
	public int getValue(){
		return value;
	}
	
	/**
	 * Gives the code as a decimal string, so VIDEO gives "2".
	 */
	public String getStringValue(){
		return String.valueOf(value);
	}
	
	public static ElecGrowEnum valueOf(int type){
		ElecGrowEnum ege;
		switch(type){
			case 1:
				ege = IAMGE;
				break;
			case 2:
				ege = VIDEO;
				break;
			case 3:
				ege = TEXT;
				break;
			default:
				ege = UNKOWN;
		}
		return ege;
	}
	
}
