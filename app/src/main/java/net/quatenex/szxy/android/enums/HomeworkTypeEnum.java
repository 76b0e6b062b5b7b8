/*
 * Gives each homework kind a fixed int code, 1 or 2, returned by getValue.
 */
package net.quatenex.szxy.android.enums;

/**
 * 作业类型
 */
public enum HomeworkTypeEnum {

	/** 语音作业 */
	VOICE(1),

	/** 多图作业 */
	MULTI(2);

	private int value;

	private HomeworkTypeEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
