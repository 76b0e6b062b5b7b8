/*
 * Sends a new comment or reply over the socket connection and turns the server's JSON reply into a
 * ClassComment. doRequest builds a NewClassShareMessage from the request comment and waits for the
 * response keyed by that comment's id. Only a NewClassShareRespMessage whose type is 1 counts as
 * success. Every other reply, any timeout and any parse error becomes a failed Result with a short
 * user-facing message.
 */
package net.quatenex.szxy.android.task.classcircle;

import android.content.Context;

import java.util.concurrent.TimeoutException;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.classCircle.ClassComment;
import net.quatenex.szxy.android.socket.MsgSendUtils;
import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.weixinserver.message.AbstractMessage;
import net.quatenex.weixinserver.message.share.NewClassShareMessage;
import net.quatenex.weixinserver.message.share.resp.NewClassShareRespMessage;

import org.json.JSONObject;

/**
 * 发表评论/回复，params[0]为ClassComment（id、内容、评论类型、评论主题id、被回复人id）；
 * 成功时结果数据为服务器返回的ClassComment
 */
public class CommentShareTask extends NetworkRequestTask {

    public CommentShareTask(Context context) {
        super(context);
    }

    @Override
    protected Result doRequest(KeyValuePair... params) {
        // The cast runs before the try block, so a params[0] that is not a ClassComment throws
        // instead of returning a failed Result.
        ClassComment comment = (ClassComment) params[0].getValue();
        try {
            AbstractMessage sendMsg = new NewClassShareMessage(comment.getWords(), comment.getCommentType(),
                    comment.getTopId(), comment.getReplyUserId(), comment.getId());
            // The comment's own id is the key used to match the response, so a request needs a
            // non-null id.
            AbstractMessage retMsg = MsgSendUtils.sendBigMessage2WaitResponse(comment.getId(), sendMsg);
            if (retMsg instanceof NewClassShareRespMessage && ((NewClassShareRespMessage) retMsg).getType() == 1) {
                JSONObject retObj = new JSONObject(((NewClassShareRespMessage) retMsg).getMessage());
                ClassComment classComment = new ClassComment();
                classComment.setId(retObj.getString("id"));
                classComment.setRealName(retObj.getString("real_name"));
                classComment.setCreationTime(retObj.getLong("creation_time"));
                // Reply fields are copied only when both keys are present. A plain comment, or a
                // reply missing either key, leaves both unset.
                if (retObj.has("reply_user_id") && retObj.has("reply_name")) {
                    classComment.setReplyUserId(retObj.getString("reply_user_id"));
                    classComment.setReplyName(retObj.getString("reply_name"));
                }
                classComment.setTopId(retObj.getString("top_id"));
                classComment.setUserId(retObj.getString("user_id"));
                classComment.setWords(retObj.getString("words"));
                // The comment type is taken from the request, not from the reply JSON.
                classComment.setCommentType(comment.getCommentType());
                return new Result(true, null, classComment);
            }
            return new Result(false, "服务器返回数据错误");
        } catch (TimeoutException e) {
            LogUtils.error("sxzy", "评论请求超时");
            return new Result(false, "请求超时");
        } catch (Exception e) {
            LogUtils.error("sxzy", "评论请求异常：" + e.getMessage());
            return new Result(false, "服务器返回错误");
        }
    }
}
