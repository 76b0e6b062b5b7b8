/*
 * Marks one message as read on the server for the logged-in account and returns the server's reply
 * text. The message id is not passed as a separate argument but read from the user object's extend
 * value, so it must be set there before the task runs.
 */
package net.quatenex.szxy.android.b.message;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新通知已读
 */
public class UpdateReadFlagTask extends NetworkRequestTask {

    public UpdateReadFlagTask(Context context, boolean cancel) {
        super(context, cancel);
    }

    @Override
    protected Result doRequest(KeyValuePair... params) {
        LoginedUser user = (LoginedUser) params[0].getValue();
        Map<String, String> parameterMap = new HashMap<String, String>();
        String accountId = user.getAccountId();
        String messageId = user.getExtend();
        parameterMap.put("accountId", accountId);
        parameterMap.put("messageId", messageId);

        // The device fields are sent only when both the IMEI and the app version are non-empty. If
        // either is missing, none of the three is added.
        if (!StringUtils.isEmpty(user.getImei()) && !StringUtils.isEmpty(user.getAppVersion())) {
            parameterMap.put("deviceNumber", user.getImei());
            parameterMap.put("appVersion", user.getAppVersion());
            parameterMap.put("platformType", "4");
        }

        String responseJson = HttpUtil.post(user.getWebsiteConfig().getBaseUrl() + "/message/updateReceivingReadFlag.htm", parameterMap, accountId);
        if (StringUtils.isEmpty(responseJson)) {
            return new Result(false, "连接服务器失败");
        }
        // The raw reply is logged before parsing.
        LogUtils.debug("sxzy", responseJson);
        JSONObject json;
        Result result;
        try {
            json = new JSONObject(responseJson);
            // Only "1" is success. On success the payload is the server's message text, and both
            // branches need a message key, otherwise the JSON catch applies.
            if ("1".equals(json.getString("success"))) {
                result = new Result(true, null, json.getString("message"));
            } else {
                result = new Result(false, json.getString("message"));
            }
        } catch (JSONException e) {
            LogUtils.error("sxzy", e.getMessage());
            result = new Result(false, "服务器返回数据错误");
        }
        return result;
    }

}
