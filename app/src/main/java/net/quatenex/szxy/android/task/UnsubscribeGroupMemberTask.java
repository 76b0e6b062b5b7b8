/*
 * Sends a single request to cancel the group membership of the logged-in account, identified only
 * by accountId. It maps the JSON reply to a Result. A success flag of "1" gives a successful
 * Result with an empty-string payload. Otherwise the server's message is returned. Empty or
 * malformed replies become fixed failure messages.
 */
package net.quatenex.szxy.android.task;

import android.content.Context;

import java.util.HashMap;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UnsubscribeGroupMemberTask extends BaseRequestTask {

    public UnsubscribeGroupMemberTask(Context context) {
        super(context);
    }

    @Override
    protected Result request(KeyValuePair... params) {
        // params[0] must be a KeyValuePair holding the LoginedUser; with no arguments this throws
        // before any request is made.
        LoginedUser user = (LoginedUser) params[0].getValue();

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("accountId", user.getAccountId());

        String retString = HttpUtil.request(
                user.getWebsiteConfig().getUrl() + "/sx/unsubscribeGroupMember.htm", param,
                user.getAccountId());
        if (StringUtils.isEmpty(retString)) {
            return new Result(false, "连接服务器失败");
        } else {
            LogUtils.debug("sxzy", retString);
            try {
                JSONObject jsonObject = new JSONObject(retString);
                if ("1".equals(jsonObject.getString("success"))) {
                    // The payload is an empty string rather than null, so callers that read the
                    // data object get a non-null value.
                    return new Result(true, null, "");
                } else {
                    // A failure reply without a message key throws here and is reported as the
                    // data-error message instead.
                    return new Result(false, jsonObject.getString("message"));
                }
            } catch (JSONException e) {
                LogUtils.error("sxzy", e.getMessage());
                return new Result(false, "服务器返回数据错误");
            }
        }
    }

}
