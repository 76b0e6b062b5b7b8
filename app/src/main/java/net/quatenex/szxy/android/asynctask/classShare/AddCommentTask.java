/*
 * Posts a comment or reply on a class share through the socket channel and returns the comment as
 * the server saved it. onHttpRequest sends a NewClassShareMessage built with the five-argument
 * constructor. On reply type 1 it parses the reply's JSON body into a ClassComment. Other reply
 * types, other reply classes, null replies, timeouts and parse errors all become failed Results.
 */
package net.quatenex.szxy.android.asynctask.classShare;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.base.wpcf.util.UUIDUtils;

import java.util.concurrent.TimeoutException;

import net.quatenex.szxy.android.asynctask.MAbstractTask;
import net.quatenex.szxy.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.android.socket.MsgSendUtils;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.share.NewClassShareMessage;
import net.quatenex.weixinserver.message.share.resp.NewClassShareRespMessage;

import org.json.JSONObject;

public class AddCommentTask extends MAbstractTask<ClassComment> {
    public AddCommentTask(Context context) {
        super(context);
    }

    @Override
    protected Result<ClassComment> onHttpRequest(Object... params) {
        // Arguments are positional: 0 words, 1 share type, 2 top id, 3 reply user id, 4 user id.
        // The casts run before the try.
        String words = (String) params[0];
        Integer shareType = (Integer) params[1];
        String topId = (String) params[2];
        String replyUserId = (String) params[3];
        String userId = (String) params[4];

        Result<ClassComment> result = null;
        try {
            AbstractMessage sendMsg = new NewClassShareMessage(words, shareType, topId, replyUserId, userId);
            String id = UUIDUtils.createId();
            AbstractMessage retMsg = MsgSendUtils.sendBigMessage2WaitResponse(id, sendMsg);

            if (retMsg != null) {
                if (retMsg instanceof NewClassShareRespMessage) {
                    NewClassShareRespMessage message = (NewClassShareRespMessage) retMsg;
                    switch (message.getType()) {
                    case 1:
                        // 评论成功
                        JSONObject retObj = new JSONObject(message.getMessage());
                        ClassComment classComment = new ClassComment();
                        classComment.setId(retObj.getString("id"));
                        classComment.setRealName(retObj.getString("real_name"));
                        classComment.setCreationTime(retObj.getLong("creation_time"));
                        // The reply fields are set only when both keys are present, so a plain
                        // comment leaves replyUserId and replyName unset.
                        if (retObj.has("reply_user_id") && retObj.has("reply_name")) {
                            classComment.setReplyUserId(retObj.getString("reply_user_id"));
                            classComment.setReplyName(retObj.getString("reply_name"));
                        }
                        classComment.setTopId(retObj.getString("top_id"));
                        classComment.setUserId(retObj.getString("user_id"));
                        classComment.setWords(retObj.getString("words"));

                        result = new Result<ClassComment>(true, null, classComment);
                        break;
                    default:
                        result = new Result<ClassComment>(false, "服务器返回错误");
                        break;
                    }
                }
                else {
                    result = new Result<ClassComment>(false, "服务器返回数据错误");
                }
            }
            else {
                result = new Result<ClassComment>(false, "连接服务器失败");
            }
        } catch (TimeoutException e) {
            LogUtils.error(e);
            result = new Result<ClassComment>(false, "请求超时");
        } catch (Exception e) {
            // This branch returns directly instead of assigning result; the effect is the same,
            // because only the return follows the try.
            LogUtils.error("", e);
            return new Result<ClassComment>(false, "服务器返回错误");
        }

        return result;

    }
}
