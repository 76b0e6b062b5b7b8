/*
 * Gives each points activity a fixed int code; getValue and getCode return the same number, 1 or
 * 2.
 */
package net.quatenex.szxy.android.enums;

/**
 * 积分活动类型
 */
public enum IntegralActivityEnum {

	/** 使用应用 */
	USE_CP(1),

	/** 家长班级相册点赞 */
	CLIENT_CLASSPHOTO_PAR_PRAISE(2);

	private int value;

	private IntegralActivityEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public int getCode() {
		return value;
	}
}
