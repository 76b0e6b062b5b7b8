/*
 * Maps integer codes 1, 2 and 0 to two reject types and an unknown value, and supplies a
 * description that toString also returns.
 */
package net.quatenex.szxy.android.enums;

public enum RejectTypeEnum {

	ETOHMSG(1),SAFEMMS(2),UNKOWN(0);;
	
	private int value;
	
	private RejectTypeEnum(int value){
		this.value = value;
	}
	
	public int getValue(){
		return this.value;
	}
	
	public String getStringValue(){
		return String.valueOf(this.value);
	}

	/**
	 * Codes other than 1 or 2 fall back to UNKOWN, never null.
	 */
	public static RejectTypeEnum valueOf(int value){
		RejectTypeEnum rejectTypeEnum = RejectTypeEnum.UNKOWN;
		switch (value) {
		case 1:
			rejectTypeEnum = RejectTypeEnum.ETOHMSG;
			break;
			
		case 2:
			rejectTypeEnum = SAFEMMS;
			break;

		default:
			break;
		}
		return rejectTypeEnum;
	}
	
	/**
	 * 返回拒收类型的描述
	 */
	public String getDescription(){
		// UNKOWN keeps this default text.
		String desc = "未知";
		switch (this) {
		case ETOHMSG:
			desc = "家校互动类短信";
			break;
		case SAFEMMS:
			desc = "平安签到类短彩信";
			break;
		default:
			break;
		}
		return desc;
	}
	
	/**
	 * Accepts exactly the three defined codes 0, 1 and 2, so callers can validate input before
	 * valueOf turns any other code into UNKOWN.
	 */
	public static boolean contains(int state){
		boolean result = false;
		switch (state) {
		case 0:
			result = true;
			break;
		case 1:
			result = true;
			break;
		case 2:
			result = true;
			break;
		default :
			break;
		}
		return result;
	}

	@Override
	public String toString() {
		return getDescription();
	}
	
	public boolean equals(RejectTypeEnum rejectType){
		return rejectType != null && this.value == rejectType.value;
	}
	
}
