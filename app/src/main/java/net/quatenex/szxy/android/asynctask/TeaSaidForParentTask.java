/*
 * Loads teacher messages for the logged-in account, either all messages or homework only, for one
 * given day or for the recent week. The two constructor flags pick one of four endpoints, and the
 * day variants also need a date string in params[1]. The reply is grouped by date. The payload is
 * a list with one map per date, each holding "date" and "realMsgMapList", a list of per-message
 * maps with renamed keys. Here only a "success" of "0" counts as failure.
 */
package net.quatenex.szxy.android.asynctask;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TeaSaidForParentTask extends AbstractTask {
    /**
     * Chooses a single-day request over the recent-week one; final, so it stays fixed for the
     * task's lifetime.
     */
    private final boolean isForDay;
    private boolean isOnlyHomeWork = false;

    public TeaSaidForParentTask(Context context, boolean isShow,
                                boolean isForDay, boolean isOnlyHomeWork) {
        super(context, isShow);
        this.isForDay = isForDay;
        this.isOnlyHomeWork = isOnlyHomeWork;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        LoginedUser user = (LoginedUser) params[0].getObject();
        String ret;

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", user.getAccountId());

        // The homework flag is tested first, then isForDay, giving four endpoints: homework for a
        // day, homework for the week, messages for a day, messages for the week.
        if (isOnlyHomeWork) {
            if (isForDay) {
                // Day variants need a second element whose object is a String. With only one
                // element this throws ArrayIndexOutOfBoundsException. The string is sent as
                // "dateTime" with no format check.
                String dateStr = (String) params[1].getObject();
                paramsMap.put("dateTime", dateStr);
                ret = HttpUtils.requestURLPost(user.getWebsiteConfig()
                        .getEtohUrl()
                        + "/message/getHomeWorkForDay.htm", paramsMap, user
                        .getAccountId());
            } else {
                ret = HttpUtils.requestURLPost(user.getWebsiteConfig()
                        .getEtohUrl()
                        + "/message/getRecentWeekHomeWork.htm", paramsMap,
                        user.getAccountId());
            }

        } else {
            if (isForDay) {
                String dateStr = (String) params[1].getObject();
                paramsMap.put("dateTime", dateStr);
                ret = HttpUtils.requestURLPost(user.getWebsiteConfig()
                        .getEtohUrl()
                        + "/message/getMessageForDay.htm", paramsMap, user
                        .getAccountId());
            } else {

                ret = HttpUtils.requestURLPost(user.getWebsiteConfig()
                        .getEtohUrl()
                        + "/message/getRecentWeekMessage.htm", paramsMap, user
                        .getAccountId());
            }
        }

        Result result;
        // An empty reply gets a generic returned-information-error message, not the
        // connection-failure text.
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "返回信息错误");
        } else {
            LogUtils.debug(ret);
            JSONObject obj;
            try {
                obj = new JSONObject(ret);
                // Any "success" value other than "0" is treated as success and parsed. A reply
                // missing "success" throws and reaches the catch.
                if ("0".equals(obj.getString("success"))) {
                    result = new Result(false, "返回信息错误");
                } else {
                    List<HashMap<String, Object>> messageMapList = new ArrayList<HashMap<String, Object>>();


                    // isNull is true both when "messageArray" is absent and when it is JSON null,
                    // so either case yields success with an empty list rather than an error.
                    if (obj.isNull("messageArray")) {
                        result = new Result(true, null, messageMapList);
                        return result;
                    } else {
                        JSONArray messageArray = obj
                                .getJSONArray("messageArray");
                        if (messageArray != null) {
                            // Each element is one date group with its own "message" array,
                            // producing one outer map per group in reply order.
                            for (int i = 0; i < messageArray.length(); i++) {
                                JSONObject innerObj = messageArray
                                        .getJSONObject(i);
                                JSONArray realMessageList = innerObj
                                        .getJSONArray("message");
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                List<HashMap<String, Object>> realMsgMapList = new ArrayList<HashMap<String, Object>>();
                                for (int j = 0; j < realMessageList.length(); j++) {
                                    JSONObject messageObj = realMessageList
                                            .getJSONObject(j);
                                    HashMap<String, Object> messageMap = new HashMap<String, Object>();
                                    // Values are copied with get, which throws on a missing key,
                                    // so one incomplete message fails the whole response.
                                    // "senderName" and "content" are stored under the renamed keys
                                    // "senderNameDesc" and "realContent". Each value keeps its
                                    // parsed JSON type, so a numeric id stays a number.
                                    messageMap.put("messageId",
                                            messageObj.get("messageId"));
                                    messageMap.put("messageType",
                                            messageObj.get("messageType"));
                                    messageMap.put("senderNameDesc",
                                            messageObj.get("senderName"));

                                    messageMap.put("title",
                                            messageObj.get("title"));

                                    messageMap.put("realContent",
                                            messageObj.get("content"));

                                    messageMap.put("time",
                                            messageObj.get("time"));

                                    messageMap.put("needSms",
                                            messageObj.get("needSms"));

                                    realMsgMapList.add(messageMap);
                                }
                                // "date" is copied only after all of the group's messages are
                                // parsed, so a group with a bad message is never added.
                                map.put("date", innerObj.get("date"));
                                map.put("realMsgMapList", realMsgMapList);
                                messageMapList.add(map);
                            }
                        }
                        result = new Result(true, null, messageMapList);
                    }
                }
            } catch (JSONException e) {
                // Any JSONException discards the partly built list and yields a single failed
                // Result.
                LogUtils.error("",e);
                result = new Result(false, "服务器返回错误");
            }
        }
        return result;
    }
}
