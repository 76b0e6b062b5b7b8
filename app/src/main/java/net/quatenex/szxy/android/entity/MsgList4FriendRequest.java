/*
 * A distinct MsgList subtype that adds no state beyond a serialVersionUID.
 */
package net.quatenex.szxy.android.entity;

public class MsgList4FriendRequest extends MsgList {
	private static final long serialVersionUID = -6145513755550704017L;
}
