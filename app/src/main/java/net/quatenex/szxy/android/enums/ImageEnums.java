/*
 * Image variants with int codes; declaration order does not follow code order, e.g. AVATAR_SMALL_C
 * (110) comes before IMAGE_S (21).
 */
package net.quatenex.szxy.android.enums;

public enum ImageEnums {
	TEMP(0),
	AVATAR_SMALL(11),
	AVATAR_BIG(12),
	AVATAR_SMALL_C(110),
	AVATAR_SMALL_5R(111),
	AVATAR_SMALL_10R(112),
	IMAGE_S(21),
	IMAGE_N(22),
	IMAGE_L(23),
	CHAT_M(31),
	STUDY(41);
	private int value;
	private ImageEnums(int value) {
		this.value=value;
	}
}
