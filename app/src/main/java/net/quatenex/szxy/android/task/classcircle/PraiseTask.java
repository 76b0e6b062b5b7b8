/*
 * Sends a like or unlike for a share over the socket connection and returns the server's list of
 * likers as a string. The request id is a freshly created UUID, since there is no entity id to
 * reuse. Only a PraiseRespMessage of type 1 counts as success. Timeouts and other exceptions are
 * logged and returned as failed Results.
 */
package net.quatenex.szxy.android.task.classcircle;

import android.content.Context;

import com.selmelia.base.wpcf.util.UUIDUtils;

import java.util.concurrent.TimeoutException;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.classCircle.ClassSharePraise;
import net.quatenex.szxy.android.socket.MsgSendUtils;
import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.share.PraiseMessage;
import net.quatenex.weixinserver.message.share.resp.PraiseRespMessage;

import org.json.JSONObject;

/**
 * 点赞（或取消点赞），params[0]为ClassSharePraise；成功时结果数据为服务器返回的点赞人列表字符串
 */
public class PraiseTask extends NetworkRequestTask {

    /**
     * isShowDialog is passed to the base task unchanged.
     */
    public PraiseTask(Context context, boolean isShowDialog) {
        super(context, isShowDialog);
    }

    @Override
    protected Result doRequest(KeyValuePair... params) {
        ClassSharePraise praise = (ClassSharePraise) params[0].getValue();
        try {
            // The message carries only the share id and the praise type. Whether the request likes
            // or unlikes comes from getPraiseType.
            AbstractMessage sendMsg = new PraiseMessage(praise.getTopId(), praise.getPraiseType());
            AbstractMessage retMsg = MsgSendUtils.sendBigMessage2WaitResponse(UUIDUtils.createId(), sendMsg);
            if (retMsg instanceof PraiseRespMessage && ((PraiseRespMessage) retMsg).getType() == 1) {
                JSONObject retObj = new JSONObject(((PraiseRespMessage) retMsg).getMessage());
                // The list defaults to the empty string, so a successful reply without a
                // praiseList key still succeeds and returns "".
                String praiseList = "";
                if (retObj.has("praiseList")) {
                    praiseList = retObj.getString("praiseList");
                }
                return new Result(true, null, praiseList);
            }
            return new Result(false, "服务器返回数据错误");
        } catch (TimeoutException e) {
            LogUtils.error("sxzy", "点赞请求超时");
            return new Result(false, "请求超时");
        } catch (Exception e) {
            LogUtils.error("sxzy", "点赞请求异常：" + e.getMessage());
            return new Result(false, "请求异常");
        }
    }
}
