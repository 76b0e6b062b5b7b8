/*
 * Retrieves the most recent MMS sent by the logged-in account and returns it as an SxMmsMessage
 * with its id, title and creation time.
 */
package net.quatenex.szxy.android.request.mms;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.sx.SxMmsMessage;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LastSentMmsTask extends NetworkRequestTask {

    public LastSentMmsTask(Context context, Boolean cancel) {
        super(context);
    }

    @Override
    protected Result doRequest(KeyValuePair... params) {
        LoginedUser user = (LoginedUser) params[0].getValue();
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("accountId", user.getAccountId());

        String responseJson = HttpUtil.post(user.getWebsiteConfig().getBaseUrl() + "/mms/getLastSendMms.htm", parameterMap, user.getAccountId());
        if (StringUtils.isEmpty(responseJson)) {
            return new Result(false, "连接服务器失败");
        }
        // The raw reply is logged before parsing.
        LogUtils.debug("sxzy", responseJson);
        JSONObject json;
        Result result;
        try {
            json = new JSONObject(responseJson);
            // Only "1" is success. On success the three fields are read from the top level of the
            // reply and all are required, so one missing key gives the fixed server-error Result.
            if ("1".equals(json.getString("success"))) {
                SxMmsMessage mmsMessage = new SxMmsMessage();
                mmsMessage.setMmsId(json.getString("mmsId"));
                mmsMessage.setTitle(json.getString("title"));
                mmsMessage.setCreationTime(json.getString("creationTime"));
                result = new Result(true, null, mmsMessage);
            } else {
                // A failure reply must also include message, or it too ends in the catch.
                result = new Result(false, json.getString("message"));
            }
        } catch (JSONException e) {
            LogUtils.error("sxzy", e.getMessage());
            result = new Result(false, "服务器返回错误");
        }

        return result;
    }

}
