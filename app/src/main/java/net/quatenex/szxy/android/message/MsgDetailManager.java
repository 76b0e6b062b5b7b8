/*
 * Process-wide singleton that forwards each account's message-detail operations to a MsgDetailDao.
 * The DAO is taken from DaoRegistry when the single instance is built during class initialization.
 * getInstance records the latest Context, but no method reads it.
 */
package net.quatenex.szxy.android.message;

import android.content.Context;

import java.util.List;

import net.quatenex.szxy.android.dao.DaoRegistry;
import net.quatenex.szxy.android.dao.MsgDetailDao;
import net.quatenex.szxy.android.entity.message.MsgDetail;

/**
 * 消息相关详情
 */
public class MsgDetailManager {

    private static final MsgDetailManager instance = new MsgDetailManager();

    /**
     * Fetched once when the singleton is built and left package-private, so every caller shares
     * the same DAO.
     */
    MsgDetailDao detailStore = DaoRegistry.getMsgDetailDao();

    private Context context;

    private MsgDetailManager() {
    }

    public static MsgDetailManager getInstance(Context context) {
        if (instance.context != context) {
            instance.context = context;
        }
        return instance;
    }

    public void saveMsgDetail(String toId, int hasError, String status, String accountId) {
        detailStore.deleteByTarget(toId, hasError, status, accountId);
    }

    public void deleteMsgDetail(String accountId) {
        /**
         * 根据用户id清空所有消息内容
         */
        detailStore.deleteByAccount(accountId);
    }

    public List<MsgDetail> getMsgDetails(String accountId) {
        return detailStore.listByAccount(accountId);
    }

}
