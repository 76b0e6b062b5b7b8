/*
 * Card-swipe device modes with integer codes, 1 for contact and 2 for long range, read through
 * getValue, with Chinese labels used as their string form.
 */
package net.quatenex.szxy.android.enums;

/**
 * 接触式刷卡 1 <br/>
 * 远距离红外线感应刷卡设备 2
 */
public enum SchoolSwipeCardModeEnum {
	/** 接触式刷卡 */
	CONTACT(1),

	/** 远距离感应刷卡 */
	DISTANCE(2);
	
	private int value;

	private SchoolSwipeCardModeEnum(int value) {
		this.value = value;
	}
	
	public String getLabel() {
		String label;
		
		switch (this) {
		case CONTACT:
			label = "接触式刷卡话机";
			break;
		case DISTANCE:
			label = "远距离红外线感应刷卡设备";
			break;
		default:
			label = "接触式刷卡话机";
			break;
		}
		
		return label;
	}
	
	/**
	 * Printing or concatenating a constant yields its Chinese label, not the constant name.
	 */
	@Override
	public String toString() {
		return getLabel();
	}
	
	public int getValue() {
		return value;
	}
	
}
