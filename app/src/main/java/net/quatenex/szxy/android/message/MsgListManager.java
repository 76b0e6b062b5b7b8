/*
 * Process-wide singleton that reaches each account's conversation lists through a MsgListDao taken
 * from DaoRegistry when the instance is built. The Context passed to getInstance is stored but
 * never read.
 */
package net.quatenex.szxy.android.message;

import android.content.Context;

import java.util.List;

import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.dao.MsgListDao;
import net.quatenex.szxy.android.entity.message.MsgList;

/**
 * 会话内容管理
 */
public class MsgListManager {

    private static final MsgListManager instance = new MsgListManager();

    MsgListDao listStore = DaoRegistry.getMsgListDao();

    private Context context;

    private MsgListManager() {
    }

    public static MsgListManager getInstance(Context context) {
        if (instance.context != context) {
            instance.context = context;
        }
        return instance;
    }

    /**
     * @Description: 获取消息列表
     */
    public List<MsgList> getMsgLists(String accountId) {
        return listStore.loadMsgLists(accountId);
    }

    public void saveMsgLists(List<MsgList> msgList) {
        // A null list throws NullPointerException; an empty list makes no DAO call.
        for (MsgList item : msgList) {
            listStore.deleteMsgList(item.getToId(), Integer.valueOf(item.getToType()), item.getAccountId());
        }
    }

}
