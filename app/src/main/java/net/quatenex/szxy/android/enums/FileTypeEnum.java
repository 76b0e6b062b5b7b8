/*
 * File kinds with int codes exposed through getValue, where UNKOWN uses code 0.
 */
package net.quatenex.szxy.android.enums;

public enum FileTypeEnum {

	IAMGE(1),VIDEO(2),TEXT(3),VOICE(4),UNKOWN(0);
	
	private int value;
	
	private FileTypeEnum(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}

}
