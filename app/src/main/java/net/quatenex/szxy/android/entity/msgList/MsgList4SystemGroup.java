/*
 * Has the same shape as MsgList4SxActionItem: a MsgList plus an int type, filled from an existing
 * MsgList by copyFrom when constructed.
 */
package net.quatenex.szxy.android.entity.msgList;

import java.io.Serializable;

public class MsgList4SystemGroup extends MsgList implements Serializable{
    private static final long serialVersionUID = -8727530411391709758L;    
    private int type;
    
    public MsgList4SystemGroup(MsgList msgList){
        copyFrom(msgList);
    }
    
    /**
     * Sets every base field except list through the setters, sharing the same Date objects; type
     * keeps its value, 0 after construction, and a null argument leaves all fields at their
     * defaults.
     */
    public void copyFrom(MsgList msgList){
        if(msgList != null){
            setToId(msgList.getToId());
            setToType(msgList.getToType());
            setAccountId(msgList.getAccountId());
            setModifyTime(msgList.getModifyTime());
            setContactModifyTime(msgList.getContactModifyTime());
            setName(msgList.getName());
            setLastMsg(msgList.getLastMsg());
            setUnreadedNum(msgList.getUnreadedNum());
        }
    }
    
    /**
     * @return the type
     */
    public int getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(int type) {
        this.type = type;
    }
}
