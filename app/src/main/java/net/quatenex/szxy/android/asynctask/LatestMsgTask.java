/*
 * Fetches the latest messages for a logged-in account and turns the server's JSON reply into
 * MessageDto objects wrapped in a Result. The caller passes the LoginedUser as the object of the
 * first Params. Its account id is both posted and handed to HttpUtils, and its website config
 * supplies the base URL. An empty reply, a failure flag, malformed JSON or any other exception
 * inside the try blocks each ends as a Result with success false and a message, rather than as a
 * thrown error.
 */
package net.quatenex.szxy.android.asynctask;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.message.MessageDto;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 最新消息查询
 * 
 * 
 */
public class LatestMsgTask extends AbstractTask {

    public LatestMsgTask(Context context, boolean isShowProgressDialog){
        super(context, isShowProgressDialog);
    }

    /*
     * (non-Javadoc)
     * 
     * @see net.quatenex.szxy.android.asynctask.AbstractTask#doHttpRequest(net.quatenex.szxy.android.entity.Params[])
     */
    @Override
    protected Result doHttpRequest(Params... params) {

        Result result;
        // The first Params object must be the LoginedUser; the cast runs before either try block,
        // so a wrong type is not turned into a Result.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());

        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/message/getLatestMsg.htm",
                            paramsMap, loginedUser.getAccountId());
            // 需要判断返回 ret 不为 空
            if (StringUtils.isEmpty(ret)) {
                // StringUtils.isEmpty treats null and "" alike, so both count as a connection
                // failure before any parsing.
                return new Result(false, "连接服务器失败");
            }
            LogUtils.debug(ret);
            // 解析返回的消息
            try {
                JSONObject obj = new JSONObject(ret);
                String success = obj.getString("success");
                if ("1".equals(success)) {
                    // 返回成功的信息处理
                    List<MessageDto> latestMsgList = new ArrayList<MessageDto>();
                    JSONArray objectMsgList = obj.getJSONArray("objectMsgList");
                    JSONObject objectMsg;
                    MessageDto msg;
                    for(int i = 0; i < objectMsgList.length(); i++){
                        objectMsg = objectMsgList.getJSONObject(i);
                        msg = new MessageDto();
                        msg.setMessageId(objectMsg.getString("messageId"));
                        // type and unReadMsgCount arrive as strings and are parsed here; a
                        // non-numeric value throws NumberFormatException, which bypasses the
                        // JSONException handler and is caught by the outer catch.
                        msg.setMsgType(Integer.valueOf(objectMsg.getString("type")));
                        msg.setSendTime(objectMsg.getString("sendTime"));
                        msg.setRealContent(objectMsg.getString("content"));
                        msg.setSenderName(objectMsg.getString("senderNameDesc"));
                        msg.setReceiverName(objectMsg.getString("receiverNameDesc"));
                        msg.setUnReadMsgCount(Integer.valueOf(objectMsg.getString("unReadMsgCount")));
                        // Only the voice and picture fields are optional, defaulting to "" or 0;
                        // any other missing key throws JSONException and gives the data-error
                        // Result.
                        msg.setVoiceUrl(objectMsg.has("voiceFileUrl") ? objectMsg.getString("voiceFileUrl") : "");
                        msg.setVoiceLength(objectMsg.has("voiceLength") ? objectMsg.getInt("voiceLength") : 0);
                        msg.setPicUrl(objectMsg.has("picUrl") ? objectMsg.getString("picUrl") : "");
                        latestMsgList.add(msg);
                    }
                    result = new Result(true, null, latestMsgList);
                } else {
                    String msg = obj.getString("message");
                    result = new Result(false, msg);
                }

            } catch (JSONException e) {
                LogUtils.error(e);
                result = new Result(false, "服务器返回数据错误");
            }
        } catch (Exception e) {
            // Catches whatever the request or parsing throws besides JSONException, so the caller
            // still receives a failed Result.
            result = new Result(false, "请求异常");
        }
        return result;
    }
}
