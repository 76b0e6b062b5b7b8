/*
 * Sign-in states keyed by the codes 1, 2 and 3, with -1 for unknown. valueOf maps any unlisted
 * code to UNKNOW, and toString returns the Chinese label that getDescription also returns.
 */
package net.quatenex.szxy.android.enums;

public enum SignStateType {

    NORMAL(1),// 正常
	LEAVE(2), // 请假
	ABSENT(3),// 缺席
	UNKNOW(-1);// 未知

	private int value;
	
	public static SignStateType valueOf(int signStateType) {
		SignStateType type;
		switch (signStateType) {
		case 1:
			type = NORMAL;
			break;
		case 2:
			type = LEAVE;
			break;
		case 3:
			type = ABSENT;
			break;
		default:
			type = UNKNOW;
			break;
		}
		return type;
	}
	
	public static SignStateType valueOfStr(String signStateTypeStr) {
	    // Integer.parseInt throws NumberFormatException for null or non-numeric text; "2" gives
	    // LEAVE.
	    return valueOf(Integer.parseInt(signStateTypeStr));
	}

	private SignStateType(int type) {
		this.value = type;
	}

	public int getValue() {
		return value;
	}

	public String getDescription() {
		return this.toString();
	}

	@Override
	public String toString() {
		String s;
		switch (value) {
		case 1:
			s = "正常";
			break;
		case 2:
			s = "请假";
			break;
		case 3:
			s = "缺席";
			break;
		default:
			s = "未知";
			break;
		}
		return s;
	}

}
