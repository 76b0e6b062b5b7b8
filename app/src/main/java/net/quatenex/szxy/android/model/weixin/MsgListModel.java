/*
 * Manages stored conversation-list entries for an account, each keyed by toId, toType and
 * accountId. Methods open a fresh MsgListDaoAdapter per call and forward to it. removeAllMsgList
 * reuses one adapter to delete, entry by entry, every stored row that matches an entry of the
 * given list. It is a single instance that keeps the last context passed to instance(Context).
 */
package net.quatenex.szxy.android.model.weixin;

import android.content.Context;

import java.util.List;

import net.quatenex.szxy.android.db.MsgListDaoAdapter;
import net.quatenex.szxy.android.entity.msgList.MsgList;

public class MsgListModel {
    private static final MsgListModel instance = new MsgListModel();
    
    private Context context;
    
    private MsgListModel() {
    }
    
    public static MsgListModel instance(Context context) {
        if(instance.context != context) {
            instance.context = context;
        }
        return instance;
    }
    
    public void removeMsgListIfExists(String toId,int toType,String accountId){
        MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
        msgListDaoAdapter.removeMsgListIfExists(toId, toType, accountId);        
    }
    
    public List<MsgList> getMsgLists(String accountId){
        MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
        return msgListDaoAdapter.getMsgLists(accountId);
    }
    
    public void removeAllMsgListByAcccountId(String accountId){
    	MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
        msgListDaoAdapter.removeAllMsgListByAcccountId(accountId);  
    }
    
    //移除本地库中和list集合里有相同toid、totype以及accountid的纪录msglist
	public void removeAllMsgList(List<MsgList> list) {
		MsgListDaoAdapter msgListDaoAdapter = new MsgListDaoAdapter();
		// One delete runs per entry, so an empty list removes nothing.
		for (MsgList m : list) {
			msgListDaoAdapter.removeMsgListIfExists(m.getToId(),
					Integer.valueOf(m.getToType()), m.getAccountId());
		}
	}
}
