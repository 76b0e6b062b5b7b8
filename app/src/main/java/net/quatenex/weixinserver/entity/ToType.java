package net.quatenex.weixinserver.entity;

/**
 * Receiver kind of a chat message: a single user or a group.
 */
public enum ToType {
	USER(1), GROUP(2);

	private int value;
	private ToType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Unrecognised codes fall back to USER, never null.
	 */
	public static ToType valueOf(int value) {
		ToType type = USER;
		switch(value) {
		case 1:
			type = USER;
			break;
		case 2:
			type = GROUP;
			break;
		default:
			type = USER;
			break;
		}
		return type;
	}
}
