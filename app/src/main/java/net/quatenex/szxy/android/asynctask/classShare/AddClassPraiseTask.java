/*
 * Sends a praise for a shared item over the socket channel, waits for the reply, and turns it into
 * a Result that carries the returned praise list as a string. onHttpRequest takes the top id and
 * an optional integer type and builds a PraiseMessage, which it sends under a fresh id. Reply type
 * 1 is a success. Every other outcome, including a wrong reply class, a null reply, a timeout or
 * any other exception, becomes a failed Result with a message.
 */
package net.quatenex.szxy.android.asynctask.classShare;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.util.concurrent.TimeoutException;

import net.quatenex.szxy.android.asynctask.MAbstractTask;
import net.quatenex.szxy.android.socket.MsgSendUtils;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.share.PraiseMessage;
import net.quatenex.weixinserver.message.share.resp.PraiseRespMessage;

import org.json.JSONObject;

public class AddClassPraiseTask extends MAbstractTask<String> {

    public AddClassPraiseTask(Context context, boolean showProgressDialog) {
        super(context);
    }

    @Override
    protected Result<String> onHttpRequest(Object... params) {
        // params[0] must be a String. These casts run before the try, so a missing or wrongly
        // typed argument throws instead of producing a failed Result.
        String topId = (String) params[0];
        // The type is 0 when only the top id is passed; a second argument must be an Integer.
        int type = 0;
        if (params.length > 1) {
            type = (Integer) params[1];
        }

        Result<String> result = null;
        try {
            AbstractMessage sendMsg = new PraiseMessage(topId, type);
            // Each call gets a new id, and the send call returns either the reply message or null;
            // a timeout surfaces as the TimeoutException caught below.
            String id = UUIDUtils.createId();
            AbstractMessage retMsg = MsgSendUtils.sendBigMessage2WaitResponse(id, sendMsg);

            if (retMsg != null) {
                if (retMsg instanceof PraiseRespMessage) {
                    PraiseRespMessage message = (PraiseRespMessage) retMsg;
                    switch (message.getType()) {
                    case 1:
                        // 成功
                        JSONObject retObj = new JSONObject(message.getMessage());

                        // If the reply JSON has no praiseList key, the success Result carries an
                        // empty string rather than null. A body that is not JSON throws and falls
                        // into the generic exception branch.
                        String praiseList = "";
                        if (retObj.has("praiseList")) {
                            praiseList = retObj.getString("praiseList");
                        }

                        result = new Result<String>(true, null, praiseList);
                        break;
                    default:
                        result = new Result<String>(false, "服务器返回数据错误");
                        break;
                    }
                }
                else {
                    result = new Result<String>(false, "服务器返回数据错误");
                }
            }
            else {
                result = new Result<String>(false, "服务器返回数据错误");
            }
        } catch (TimeoutException e) {
            LogUtils.error(e);
            result = new Result<String>(false, "请求超时");
        } catch (Exception e) {
            LogUtils.error(e);
            result = new Result<String>(false, "请求异常");
        }

        return result;
    }
}
