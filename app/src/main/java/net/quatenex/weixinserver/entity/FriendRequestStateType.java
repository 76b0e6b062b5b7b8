/*
 * The two states a friend request can have, with the int code getValue returns: 0 while it waits
 * to be handled and 1 when agreed.
 */
package net.quatenex.weixinserver.entity;

/**
 * State of a friend request.
 */
public enum FriendRequestStateType {
	WAIT4HANDLE(0), AGREE(1);

	private int value;
	private FriendRequestStateType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
