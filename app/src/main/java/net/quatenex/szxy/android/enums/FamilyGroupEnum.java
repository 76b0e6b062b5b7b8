/*
 * Family group ordering states with codes 1–3, built from a code by fromValue and shown by
 * toString as a Chinese status message.
 */
package net.quatenex.szxy.android.enums;

/** 关于订购家庭组的三个状态
 *
 */
public enum FamilyGroupEnum {
	HASBEENORDER(1),HASNOTBEENORDER(2),FAIL(3);
	
	private int value;
	
	private FamilyGroupEnum(int value) {
		this.value = value;
	}
	
	/**
	 * Any code other than 1, 2 or 3 returns null; getValue gives the inverse mapping.
	 */
	public static FamilyGroupEnum fromValue(int value) {
		switch (value) {
			case 1 : return FamilyGroupEnum.HASBEENORDER;
			case 2 : return FamilyGroupEnum.HASNOTBEENORDER;
			case 3 : return FamilyGroupEnum.FAIL;
		}
		return null;
	}
	
	
	@Override
	public String toString() {
		String str = null;
		switch (this) {
			case HASBEENORDER : str="已创建家庭网";break;
			case HASNOTBEENORDER: str="未创建家庭网";break;
			case FAIL: str="无法订购家庭组";break;
		}
		return str;
	}


	public int getValue() {
		return value;
	}
}
