/*
 * Reads and deletes stored message details for an account, either for one conversation picked by
 * toType and toId or for the whole account. Each method opens a new MsgDetailDaoAdapter and
 * forwards its arguments unchanged. One instance, reached through instance(Context), is shared and
 * keeps the last context it was given.
 */
package net.quatenex.szxy.android.model.weixin;

import android.content.Context;

import java.util.List;

import net.quatenex.szxy.android.db.MsgDetailDaoAdapter;
import net.quatenex.szxy.android.entity.message.MsgDetail;

public class MsgDetailModel {

    private static final MsgDetailModel instance = new MsgDetailModel();
    
    private Context context;
    
    private MsgDetailModel() {
    }
    
    public static MsgDetailModel instance(Context context) {
        
        // The check compares references, so the stored context is replaced whenever a different
        // object is passed.
        if(instance.context != context) {
            instance.context = context;
        }
        return instance;
    }
    
    public List<MsgDetail> getMsgDetails(String accountId, int toType, String toId) {
        MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
        return msgDetailDaoAdapter.getMsgDetails(accountId,toType,toId);
    }

    public void removeMsgsByToIdAndAccountId(String accountId,int toType,String toId){
    	MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
        msgDetailDaoAdapter.removeMsgsByToIdAndAccountId(accountId,toType,toId);
    }
    
    public void removeAllMsgDetailByAccountId(String accountId){
    	MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
    	msgDetailDaoAdapter.removeAllMsgDetailByAccountId(accountId);
    }

	public List<MsgDetail> getMsgDetailsByAccountId(String accountId) {
		MsgDetailDaoAdapter msgDetailDaoAdapter = new MsgDetailDaoAdapter();
        return msgDetailDaoAdapter.getMsgDetailsByAccountId(accountId);
	}
}
