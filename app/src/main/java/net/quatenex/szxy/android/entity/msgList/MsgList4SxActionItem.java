/*
 * Wraps a MsgList as an entry with an extra int type, copying the base fields from an existing
 * entry when it is built.
 */
package net.quatenex.szxy.android.entity.msgList;

public class MsgList4SxActionItem extends MsgList {

    private static final long serialVersionUID = -8727530411391709758L;
    
    private int type;
    
    public MsgList4SxActionItem(MsgList msgList){
        copyFrom(msgList);
    }
    
    /**
     * Copies every base field except list through the setters, sharing the same Date objects; type
     * keeps its current value, and a null argument changes nothing.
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
