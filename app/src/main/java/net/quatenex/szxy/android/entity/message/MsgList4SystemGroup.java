/*
 * Creates a MsgList subclass instance from an existing MsgList by copying its fields, and adds an
 * int type set through setType.
 */
package net.quatenex.szxy.android.entity.message;

import java.io.Serializable;

/**
 * @description 系统组
 *
 */
public class MsgList4SystemGroup extends MsgList implements Serializable {
    
    /**
     * This value is the same as MsgList4SxActionItem's, which is allowed because the id is checked
     * per class.
     */
    private static final long serialVersionUID = -8727530411391709758L;
    private int type;

    /**
     * If the source is null, every copied field stays at its default.
     */
    public MsgList4SystemGroup(MsgList msgList) {
        super();
        copyFrom(msgList);
    }
    
    /**
     * Copies eight fields through the setters, and the Date values are shared with the source
     * rather than cloned. list is not copied and type is left unchanged, so type has to be set
     * separately.
     */
    public void copyFrom(MsgList msgList){
        if(msgList == null) {
            return;
        }
        this.setToId(msgList.getToId());
        this.setToType(msgList.getToType());
        this.setAccountId(msgList.getAccountId());
        this.setModifyTime(msgList.getModifyTime());
        this.setContactModifyTime(msgList.getContactModifyTime());
        this.setName(msgList.getName());
        this.setLastMsg(msgList.getLastMsg());
        this.setUnreadedNum(msgList.getUnreadedNum());
    }
    
    public void setType(int type) {
        this.type = type;
    }
}
