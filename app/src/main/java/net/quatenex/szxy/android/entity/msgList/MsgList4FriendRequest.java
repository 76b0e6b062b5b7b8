/*
 * Adds nothing to MsgList beyond its own serialVersionUID, so it behaves exactly like MsgList.
 */
package net.quatenex.szxy.android.entity.msgList;

public class MsgList4FriendRequest extends MsgList{

    private static final long serialVersionUID = -6145513755550704017L;

}
