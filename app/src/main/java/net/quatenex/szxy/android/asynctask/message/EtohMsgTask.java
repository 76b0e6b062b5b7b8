/*
 * Fetches one page of inbox messages of a given type for the logged-in account and turns each JSON
 * entry into a map of display fields. The caller's list of loaded messages serves as the paging
 * cursor. Its first id asks for newer messages, and its last id asks for older ones. After
 * parsing, the page is merged into that same list in place. The Result carries only the newly
 * parsed page, or a failure message when the request or parsing fails.
 */
package net.quatenex.szxy.android.asynctask.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.AbstractTask;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.DateUtils2;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EtohMsgTask extends AbstractTask {

    /**
     * Sent unchanged as the msgType request parameter.
     */
    private String msgType;

    /**
     * Sets the paging direction: true asks for messages newer than the first cached entry and
     * prepends them, false asks for older ones than the last cached entry and appends them.
     */
    private boolean fromHead;

    /**
     * Caller-owned list that is read for the cursor and then changed in place, so it must be
     * mutable; null means no cursor and no merge.
     */
    private List<HashMap<String, Object>> msgMapList;

    public EtohMsgTask(Context context, Boolean isShow, String msgType, boolean fromHead, List<HashMap<String, Object>> msgMapList) {
        super(context, isShow.booleanValue());
        this.msgType = msgType;
        this.fromHead = fromHead;
        this.msgMapList = msgMapList;
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // The first Params must wrap the logged-in user; its account id goes both into the form
        // and into the request call, and its website config supplies the base URL.
        LoginedUser user = (LoginedUser) params[0].getObject();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", user.getAccountId());
        paramsMap.put("msgType", msgType);
        // A null or empty list sends neither messageId nor getNewer, so the request carries no
        // cursor.
        if (msgMapList != null && !msgMapList.isEmpty()) {
            if (fromHead) {
                // Example: cached ids a, b, c send messageId a with getNewer true from the head,
                // or c with getNewer false otherwise; the cast relies on ids being stored as
                // Strings, as the entries built below are.
                paramsMap.put("messageId", (String) msgMapList.get(0).get("id"));
                paramsMap.put("getNewer", "true");
            } else {
                paramsMap.put("messageId", (String) msgMapList.get(msgMapList.size() - 1).get("id"));
                paramsMap.put("getNewer", "false");
            }
        }

        String ret = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl()
                + "/android/inboxV2.htm", paramsMap, user.getAccountId());
        Result result;
        // A null or empty response counts as a connection failure and nothing is parsed.
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            LogUtils.debug(ret);
            try {
                JSONObject obj = new JSONObject(ret);
                // getString throws when the error key is absent, sending such a response to the
                // JSONException branch; only the value "1" is read as a server-side error.
                String error = obj.getString("error");
                if ("1".equals(error)) {
                    result = new Result(false, "返回信息错误");
                } else {
                    List<HashMap<String, Object>> mapList = new ArrayList<HashMap<String, Object>>();
                    List<HashMap<String, Object>> unreadMsgMapList = new ArrayList<HashMap<String, Object>>();
                    JSONArray array = obj.getJSONArray("data");
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject innerObj = array.getJSONObject(i);

                            HashMap<String, Object> map = new HashMap<String, Object>();
                            map.put("senderNameDesc", innerObj.getString("senderNameDesc"));
                            // creationTime is an object whose time field is taken as milliseconds
                            // since the epoch and formatted to minute precision.
                            Date date = new Date(innerObj.getJSONObject("creationTime").getLong(
                                    "time"));
                            map.put("time", DateUtils2.format2(date, "yyyy-MM-dd HH:mm"));
                            map.put("typeStr", innerObj.getString("typeStr"));
                            map.put("typeInt", innerObj.getInt("typeInt"));
                            map.put("title", innerObj.getString("title"));
                            map.put("realContent", innerObj.getString("content"));
                            // Only the first receiver's read flag is used; an empty receivers
                            // array throws and fails the whole page.
                            map.put("read", innerObj.getJSONArray("receivers").getJSONObject(0)
                                    .getBoolean("read"));
                            map.put("id", innerObj.getString("id"));
                            boolean needSms = innerObj.getBoolean("needSms");
                            map.put("needSms", needSms);
                            // sendTime is stored only when needSms is true, so readers of the map
                            // must allow it to be absent.
                            if (needSms) {
                                date = new Date(innerObj.getJSONObject("sendTime").getLong("time"));
                                map.put("sendTime",
                                        DateUtils2.format2(date, "yyyy-MM-dd HH:mm"));
                            }

                            mapList.add(map);

                            boolean read = innerObj.getJSONArray("receivers").getJSONObject(0)
                                    .getBoolean("read");
                            if (!read) {
                                unreadMsgMapList.add(map);
                            }
                        }

                        // The merge runs only after every entry has parsed, so a JSONException
                        // partway through leaves the caller's list untouched. Example: cache a, b,
                        // c and page x, y become x, y, a, b, c from the head, or a, b, c, x, y
                        // otherwise.
                        if (msgMapList != null) {
                            if (fromHead) {
                                msgMapList.addAll(0, mapList);
                            } else {
                                msgMapList.addAll(mapList);
                            }
                        }
                    }

                    // Holds just the new page, not the merged list, and may be empty when the
                    // server sends no entries.
                    result = new Result(true, null, mapList);
                }
            } catch (JSONException e) {
                LogUtils.error("", e);
                // Any missing key or wrong value type in the response ends here with a generic
                // failure message.
                result = new Result(false, "服务器返回错误");
            }
        }
        return result;
    }

}
