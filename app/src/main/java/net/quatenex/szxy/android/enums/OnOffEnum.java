/*
 * Maps the integer codes 1, 2 and 0 to ON, OFF and UNKOWN and back, with a lookup that falls back
 * to UNKOWN and a range check for stored codes.
 */
package net.quatenex.szxy.android.enums;

public enum OnOffEnum {

	ON(1), OFF(2), UNKOWN(0);

	private int value;

	private OnOffEnum(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public String getStringValue() {
		return String.valueOf(value);
	}

	/**
	 * Any code other than 1 or 2, such as 5, yields UNKOWN rather than null.
	 */
	public static OnOffEnum valueOf(int value) {
		OnOffEnum onOffEnum = OnOffEnum.UNKOWN;
		switch (value) {
		case 1:
			onOffEnum = OnOffEnum.ON;
			break;

		case 2:
			onOffEnum = OFF;
			break;

		default:
			break;
		}
		return onOffEnum;
	}

	public static boolean contains(int state) {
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
		default:
			break;
		}
		return result;
	}

	public boolean equals(OnOffEnum rejectType) {
		return rejectType != null && this.value == rejectType.value;
	}

}
