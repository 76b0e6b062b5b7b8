package net.quatenex.weixinserver.entity;

/**
 * Account state of a user.
 */
public enum UserState {
	NORMAL(1);

	private int value;
	private UserState(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
