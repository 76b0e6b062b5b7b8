/*
 * Adds no fields or behaviour to MsgList, so only its runtime class tells it apart.
 */
package net.quatenex.szxy.android.entity.message;

/**
 * @description 好友申请
 *
 */
public class MsgList4FriendRequest extends MsgList {
    private static final long serialVersionUID = -6145513755550704017L;
    public MsgList4FriendRequest() {
        super();
    }

}
