/*
 * Fetches a parent's messages from the server and turns the JSON reply into date-grouped lists of
 * MessageDto. The forDay flag, fixed at construction, picks both the endpoint and the meaning of
 * the later arguments. For one day's messages the second argument is a date string; for the paged
 * inbox it is a page index followed by a history selector. The result is a Result whose payload is
 * a list of maps, one per date group, or a failure Result with a fixed message.
 */
package net.quatenex.szxy.android.b.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.task.BaseRequestTask;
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

/**
 * 信息列表查询
 */
public class MessageListTask extends BaseRequestTask {

    /**
     * Set once in the constructor. request reads it to choose which endpoint is posted to and how
     * params[1] and params[2] are cast.
     */
    private final boolean forDay;

    public MessageListTask(Context context, boolean cancel, boolean forDay) {
        super(context, cancel);
        this.forDay = forDay;
    }

    /**
     *
     * @param params
     *            0 user
     *            forDay
     *                1 dateTime
     *            否则
     *                1 pageIndex 2 getHis
     */
    @Override
    protected Result request(KeyValuePair... params) {
        String responseJson;
        // accountId is sent on both paths; the branch below adds the fields for the chosen
        // endpoint.
        Map<String, String> parameterMap = new HashMap<String, String>();
        // params[0] must hold a LoginedUser, whose base URL and account id build every request.
        LoginedUser user = (LoginedUser) params[0].getValue();
        parameterMap.put("accountId", user.getAccountId());
        if (forDay) {
            // For the day query params[1] must be a String; any other type throws
            // ClassCastException here, before any network call.
            parameterMap.put("dateTime", (String) params[1].getValue());
            responseJson = HttpUtil.post(user.getWebsiteConfig().getBaseUrl() + "/message/getMessageForDay.htm", parameterMap, user.getAccountId());
        } else {
            // For the paged inbox params[1] must be an Integer and params[2] a String. The index
            // is sent as decimal text, so 2 becomes "2".
            int pageIndex = ((Integer)params[1].getValue()).intValue();
            String sendType = (String)params[2].getValue();
            parameterMap.put("pageIndex", pageIndex + "");
            parameterMap.put("getHis", sendType);
            responseJson = HttpUtil.post(user.getWebsiteConfig().getBaseUrl() + "/message/getInbox4Parent.htm", parameterMap, user.getAccountId());
        }

        // An empty or null reply is treated as an error before any parsing.
        if (StringUtils.isEmpty(responseJson)) {
            return new Result(false, "返回信息错误");
        }
        JSONObject json;
        try {
            json = new JSONObject(responseJson);
            // Only the literal "0" counts as failure here; any other value goes on to parsing. A
            // missing success key throws and ends in the catch below.
            if ("0".equals(json.getString("success"))) {
                return new Result(false, "返回信息错误");
            }

            List<Map<String, Object>> messageList = new ArrayList<Map<String, Object>>();
            // isNull is true both when the key is absent and when it holds JSON null. Either case
            // is a success with an empty list rather than an error.
            if (json.isNull("messageArray")) {
                return new Result(true, null, messageList);// 无数据时
            }
            JSONArray objects = json.getJSONArray("messageArray");
            // The page index in the reply is optional. A missing pi yields 0, which the loop below
            // treats as not to be recorded.
            int currentPageIndex = json.has("pi") ? json.getInt("pi") : 0;
            if (objects != null) {
                for (int i = 0; i < objects.length(); i++) {
                    JSONObject object = objects.getJSONObject(i);
                    // Each element is one date group holding its own message array. A group
                    // without that array throws and fails the whole response.
                    JSONArray array = object.getJSONArray("message");
                    Map<String, Object> map = new HashMap<String, Object>();
                    List<MessageDto> messageDtos = new ArrayList<MessageDto>();
                    for (int j = 0; j < array.length(); j++) {
                        JSONObject arrobject = array.getJSONObject(j);
                        MessageDto msgDto = new MessageDto();
                        // These eight fields are required: any missing key throws JSONException,
                        // so one bad message turns the whole result into the server-error Result.
                        msgDto.setMessageId(arrobject.getString("messageId"));
                        msgDto.setMsgType(arrobject.getInt("messageType"));
                        msgDto.setSenderName(arrobject.getString("senderName"));
                        msgDto.setTitle(arrobject.getString("title"));
                        msgDto.setRealContent(arrobject.getString("content"));
                        msgDto.setSendTime(arrobject.getString("time"));
                        msgDto.setNeedSms(arrobject.getBoolean("needSms"));
                        msgDto.setRead(arrobject.getBoolean("read"));

                        // The homework, voice and picture fields are optional and default to 0 or
                        // an empty string, so messages without them still parse.
                        msgDto.setHomeWorkType(arrobject.has("homeWorkType") ? arrobject.getInt("homeWorkType") : 0);
                        msgDto.setVoiceUrl(arrobject.has("homeWorkVoiceUrl") ? arrobject.getString("homeWorkVoiceUrl") : "");
                        msgDto.setVoiceLength(arrobject.has("homeWorkVoiceLength") ? arrobject.getInt("homeWorkVoiceLength") : 0);

                        msgDto.setPicUrl(arrobject.has("picUrl") ? arrobject.getString("picUrl") : "");
                        msgDto.setPicsUrl(arrobject.has("picsUrl") ? arrobject.getString("picsUrl") : "");
                        msgDto.setImageUrlPre(arrobject.has("imageUrlPre") ? arrobject.getString("imageUrlPre") : "");

                        messageDtos.add(msgDto);
                    }
                    map.put("date", object.getString("date"));
                    map.put("messageDtoList", messageDtos);
                    // Only a nonzero pi is stored. With pi 3 every group map carries
                    // currentPageIndex 3; with pi absent or 0 the key is left out.
                    if (currentPageIndex != 0) {
                        map.put("currentPageIndex", currentPageIndex);
                    }
                    messageList.add(map);
                }

            }
            // Each map in the payload has the keys date and messageDtoList, plus currentPageIndex
            // when it was set.
            return new Result(true, null, messageList);
        } catch (JSONException e) {
            // Parsing errors are only logged; control then falls through to the generic failure
            // Result.
            LogUtils.error("sxzy", e.getMessage());
        }

        return new Result(false, "服务器返回错误");
    }

}
