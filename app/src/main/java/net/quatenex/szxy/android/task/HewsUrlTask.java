/*
 * Fetches a URL string for the logged-in user's account from the configured site and returns it as
 * the Result payload. An empty reply means a connection failure. A success flag of "1" yields the
 * url field, and any other flag yields the server's message. Unparseable JSON yields a generic
 * data-error Result.
 */
package net.quatenex.szxy.android.task;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class HewsUrlTask extends NetworkRequestTask {

    public HewsUrlTask(Context context, boolean ruleCheck) {
        super(context, ruleCheck);
    }

    @Override
    protected Result doRequest(KeyValuePair... params) {
        LoginedUser user = (LoginedUser) params[0].getValue();
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("accountId", user.getAccountId());

        String json = HttpUtil.requestUrl(user.getWebsiteConfig().getUrl() + "/extend/getHewsUrl.htm", paramMap, user.getAccountId());
        if (StringUtils.isEmpty(json)) {
            return new Result(false, "连接服务器失败");
        }
        // Logs the raw reply at debug level before it is parsed.
        LogUtils.debug("sxzy", json);
        try {
            JSONObject jobj = new JSONObject(json);
            if ("1".equals(jobj.getString("success"))) {
                // Only the url field is read; a success reply without it throws and becomes the
                // data-error result.
                String content = jobj.getString("url");
                return new Result(true, null, content);
            } else {
                return new Result(false, jobj.getString("message"));
            }
        } catch (JSONException e) {
            LogUtils.error("sxzy", e.getMessage());
            return new Result(false, "服务器返回数据错误");
        }
    }
}
