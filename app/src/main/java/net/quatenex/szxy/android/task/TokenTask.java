/*
 * Requests an access token for the logged-in user, sending the user id, the app's version name and
 * a fixed platform code. On success it caches the token and its computed expiry time in
 * MemoryCacheUtils under keys suffixed with the user id, and returns the token as the Result
 * payload. Failures carry the server's error field, a connection message or a data-error message.
 */
package net.quatenex.szxy.android.task;

import android.content.Context;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.config.AppVersionInfo;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.MemoryCacheUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TokenTask extends NetworkRequestTask {
    public TokenTask(Context context, boolean ruleCheck) {
        super(context, ruleCheck);
    }

    @Override
    protected Result doRequest(KeyValuePair... params) {
        LoginedUser user = (LoginedUser) params[0].getValue();
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("userId", user.getUserId());
        paramMap.put("appVersion", AppVersionInfo.getInstance(this.context).getVersionName());
        paramMap.put("appPlatform", "4");

        // Passes an empty string as the last argument where the other tasks pass the account id.
        String json = HttpUtil.requestUrl(user.getWebsiteConfig().getUrl() + "/api/getToken.htm", paramMap, "");
        if (StringUtils.isEmpty(json)) {
            return new Result(false, "连接服务器失败");
        }
        try {
            JSONObject jobj = new JSONObject(json);
            if ("1".equals(jobj.getString("success"))) {
                String content = jobj.getString("token");
                // expireTime is treated as a duration in milliseconds and added to the current
                // time, so a value of 7200000 gives an absolute expiry two hours from now.
                Long endTime = jobj.getLong("expireTime");
                endTime = new Date().getTime() + endTime;
                Date date = new Date(endTime);
                // Keys combine a prefix with the user id, so each user has separate token and
                // expiry entries: user 42 uses token42 and token_end_Time42.
                MemoryCacheUtils.put2("token" + user.getUserId(), content);
                MemoryCacheUtils.put2("token_end_Time" + user.getUserId(), endTime);
                return new Result(true, null, content);
            } else {
                // Failure text comes from the error field here, not message as in the other tasks;
                // a reply without it throws and becomes the data-error result.
                return new Result(false, jobj.getString("error"));
            }

        } catch (JSONException e) {
            LogUtils.error("sxzy", e.getMessage());
            return new Result(false, "服务器返回数据错误");
        }
    }
}
