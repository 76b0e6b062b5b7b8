/*
 * User roles with integer codes, conversion from a code, and Chinese names for display.
 */
package net.quatenex.szxy.android.enums;

/**
 * 用户类型
 */
public enum UserType {

	/** 学生 1*/
	STUDENT(1), 
	
	/** 老师 2*/
	TEACHER(2), 
	
	/** 家长 3*/
	PARENT(3),
	
	/** 未知 -1*/
	UNKNOWN(-1);

	private int value;

	/**
	 * Codes 1 to 3 map to their role; anything else, including -1, gives UNKNOWN, so
	 * fromValue(x.getValue()) returns x for every constant.
	 */
	public static UserType fromValue(int value) {
		switch (value) {
		case 1:
			return UserType.STUDENT;
		case 2:
			return UserType.TEACHER;
		case 3:
			return UserType.PARENT;
		default:
			return UserType.UNKNOWN;
		}
	}

	private UserType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	@Override
	public String toString() {
		String str = "未知";
		switch (this.value) {
		case 1:
			str = "学生";
			break;
		case 2:
			str = "教师";
			break;
		case 3:
			str = "家长";
			break;
		default:
			break;
		}
		return str;
	}
}
