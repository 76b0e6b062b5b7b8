/*
 * MsgList subclass that adds a private int type, which defaults to 0.
 */
package net.quatenex.szxy.android.entity.message;

public class MsgList4SxActionItem extends MsgList {
    private int type;

    private static final long serialVersionUID = -8727530411391709758L;
}
