/*
 * Maps integer sex codes to three constants with Chinese labels used as their string form;
 * valueOf(int) turns every code except 1 and 2 into UNKOWN, while contains accepts only 0, 1 and
 * 2.
 */
package net.quatenex.weixinserver.entity;

import java.io.Serializable;

/**
 * 性別列舉
 */
public enum SexEnum implements Serializable {
	
	MALE(1), FEMALE(2), UNKOWN(0);
	
	private int value;

	private SexEnum(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}
	
	public String getStringValue() {
		return String.valueOf(value);
	}
	
	public static SexEnum valueOf(int value) {
		SexEnum sexStateEnum = null;
		switch(value) {
		case 1:
			sexStateEnum = MALE;
			break;
		case 2:
			sexStateEnum = FEMALE;
			break;
		default:
			sexStateEnum = UNKOWN;
			break;
		}
		return sexStateEnum;
	}
	
	public String getDescription() {
		String desc = "";
		switch (this) {
		case MALE:
			desc = "男";
			break;
		case FEMALE:
			desc = "女";
			break;
		default:
			desc = "未知";
			break;
		}
		return desc;
	}
	
	public static boolean contains(int state) {
		switch (state) {
		case 0:
		case 1:
		case 2:
			return true;
		default:
			return false;
		}
	}
	
	@Override
	public String toString() {
		return getDescription();
	}
	
	/**
	 * Takes a SexEnum, so it overloads equals(Object) instead of overriding it; calls through an
	 * Object reference still use identity.
	 */
	public boolean equals(SexEnum sex){
	    return sex != null && this.value == sex.value;
	}
}
