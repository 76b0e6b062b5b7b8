/*
 * Fetches the latest message summaries for the logged-in account and maps each entry of the
 * reply's objectMsgList array to a MessageDto. The list, which may be empty, is returned as the
 * payload of a successful Result. Two nested catches separate failures. A JSONException gives the
 * data-error message. Any other exception, including one thrown by the HTTP call itself, gives the
 * generic request-exception message.
 */
package net.quatenex.szxy.android.task;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.message.MessageDto;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLatestMessagesTask extends BaseRequestTask {

    public GetLatestMessagesTask(Context context, boolean isShowDialog) {
        super(context, isShowDialog);
    }

    @Override
    protected Result request(KeyValuePair... params) {
        LoginedUser user = (LoginedUser) params[0].getValue();

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("accountId", user.getAccountId());

        // Every branch below assigns result, so null is never returned from here.
        Result result = null;
        try {
            String retString = HttpUtil.request(
                    user.getWebsiteConfig().getUrl() + "/message/getLatestMsg.htm", param,
                    user.getAccountId());
            if (StringUtils.isEmpty(retString)) {
                result = new Result(false, "连接服务器失败");
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(retString);
                    if ("1".equals(jsonObject.getString("success"))) {
                        List<MessageDto> messageDtos = new ArrayList<MessageDto>();
                        JSONArray msgArr = jsonObject
                                .getJSONArray("objectMsgList");
                        for (int i = 0; i < msgArr.length(); i++) {
                            JSONObject object = msgArr.getJSONObject(i);
                            MessageDto msg = new MessageDto();
                            msg.setMessageId(object.getString("messageId"));
                            // type and unReadMsgCount are read as strings and parsed; a
                            // non-numeric value throws NumberFormatException, which skips the
                            // inner catch and yields "请求异常" from the outer one.
                            msg.setMsgType(Integer.valueOf(object.getString("type")));
                            msg.setSendTime(object.getString("sendTime"));
                            msg.setRealContent(object.getString("content"));
                            msg.setSenderName(object.getString("senderNameDesc"));
                            msg.setReceiverName(object.getString("receiverNameDesc"));
                            msg.setUnReadMsgCount(Integer.valueOf(object
                                    .getString("unReadMsgCount")));
                            // The voice and picture fields are optional: when a key is absent, the
                            // URL defaults to "" and the length to 0. The other six keys are
                            // required, and a missing one fails the whole batch.
                            msg.setVoiceUrl(object.has("voiceFileUrl") ? object
                                    .getString("voiceFileUrl") : "");
                            msg.setVoiceLength(object.has("voiceLength") ? object
                                    .getInt("voiceLength") : 0);
                            msg.setPicUrl(object.has("picUrl") ? object.getString("picUrl") : "");
                            messageDtos.add(msg);
                        }
                        // An empty objectMsgList still gives success, with an empty list as the
                        // payload.
                        result = new Result(true, null, messageDtos);
                    } else {
                        result = new Result(false,
                                jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error("sxzy", e.getMessage());
                    result = new Result(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            result = new Result(false, "请求异常");
        }

        return result;
    }

}
