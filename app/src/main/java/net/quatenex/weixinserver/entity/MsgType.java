/*
 * Maps integer message-type codes 1 to 10 to constants and back, with each constant carrying a
 * Chinese label from toString and its constant name from getDescription. valueOf(int) and getValue
 * undo each other for the ten known codes, and both equals overloads compare by code.
 */
package net.quatenex.weixinserver.entity;

public enum MsgType {
	TEXT(1), IMAGE(2), VOICE(3), VIDEO(4), FILE(5), BLESS(6), HOMEWORK(7), OPENMUZZLE(8), CLOSEMUZZLE(9), SPRINGFESTENVELOPE(10);

	/**
	 * Each code is distinct and matches a case in valueOf, so a new constant needs its own case
	 * there and in both label switches, or it decodes as TEXT and reads as 文字 or "TEXT".
	 */
	private int value;
	private MsgType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Unrecognised codes fall back to TEXT, never null.
	 */
	public static MsgType valueOf(int value) {
		// valueOf(11) returns TEXT, whose getValue is 1, so an unknown code is not kept.
		MsgType type = TEXT;
		switch(value) {
		case 1:
			type = TEXT;
			break;
		case 2:
			type = IMAGE;
			break;
		case 3:
			type = VOICE;
			break;
		case 4:
			type = VIDEO;
			break;
		case 5:
			type = FILE;
			break;
		case 6:
			type = BLESS;
			break;
		case 7:
			type = HOMEWORK;
			break;
		case 8:
			type = OPENMUZZLE;
			break;
		case 9:
			type = CLOSEMUZZLE;
			break;
		case 10:
			type = SPRINGFESTENVELOPE;
			break;
		default:
			type = TEXT;
			break;
		}

		return type;
	}

	/**
	 * toString gives the Chinese label, while getDescription gives the English constant name.
	 */
	@Override
	public String toString() {
		String desc = "文字";
		switch(this) {
		case TEXT:
			desc = "文字";
			break;
		case IMAGE:
			desc = "图片";
			break;
		case VOICE:
			desc = "语音";
			break;
		case VIDEO:
			desc = "视频";
			break;
		case FILE:
			desc = "文件";
			break;
		case BLESS:
			desc = "祝福";
			break;
		case HOMEWORK:
			desc = "作业";
			break;
		case OPENMUZZLE:
			desc = "禁言";
			break;
		case CLOSEMUZZLE:
			desc = "解除禁言";
			break;
		case SPRINGFESTENVELOPE:
			desc = "新春红包";
			break;
		default:
			desc = "文字";
			break;
		}
		return desc;
	}

	public String getDescription() {
		String desc = "TEXT";
		switch(this) {
		case TEXT:
			desc = "TEXT";
			break;
		case IMAGE:
			desc = "IMAGE";
			break;
		case VOICE:
			desc = "VOICE";
			break;
		case VIDEO:
			desc = "VIDEO";
			break;
		case FILE:
			desc = "FILE";
			break;
		case BLESS:
			desc = "BLESS";
			break;
		case HOMEWORK:
			desc = "HOMEWORK";
			break;
		case OPENMUZZLE:
			desc = "OPENMUZZLE";
			break;
		case CLOSEMUZZLE:
			desc = "CLOSEMUZZLE";
			break;
		case SPRINGFESTENVELOPE:
			desc = "SPRINGFESTENVELOPE";
			break;
		default:
			desc = "TEXT";
			break;
		}
		
		return desc;
	}
	
	/**
	 * This overload is chosen only when the argument's static type is MsgType, and a null argument
	 * gives false.
	 */
	public boolean equals(MsgType type) {
		return type != null && this.value == type.value;
	}
	
	/**
	 * Compares with the raw code, for example IMAGE.equals(2) is true.
	 */
	public boolean equals(int t) {
		return this.value == t;
	}
}
