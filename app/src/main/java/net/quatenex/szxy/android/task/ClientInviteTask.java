/*
 * Asks the server for a client invite code for the logged-in user and returns its content as the
 * Result payload. It extends the framework's AbstractTask and uses that framework's Result, so its
 * parameters are plain objects: the user first and a type string second. The request carries the
 * account id, a shortened region code and the type. Network, parse and other failures each map to
 * their own failure message.
 */
package net.quatenex.szxy.android.task;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端组件邀请码
 *
 */
public class ClientInviteTask extends AbstractTask<Object> {

    public ClientInviteTask(Context context, boolean ruleCheck) {
        super(context, ruleCheck);
    }

    @Override
    protected Result<Object> doHttpRequest(Object... params) {
        Result<Object> result = null;
        LoginedUser user = (LoginedUser) params[0];
        Map<String, String> paramMap = new HashMap<String, String>();
        paramMap.put("accountId", user.getAccountId());
        // A region id of five or more characters is cut to its first four and padded with "00", so
        // "140521" becomes "140500". Shorter or empty ids fall back to the fixed code below.
        if (!Validators.isEmpty(user.getRegionId()) && user.getRegionId().length() >= 5) {
            paramMap.put("regionId", user.getRegionId().substring(0, 4) + "00");
        } else {
            paramMap.put("regionId", "140100");
        }
        // The second parameter is cast to String before the try block, so passing any other type
        // throws out of this method instead of producing a failed Result.
        paramMap.put("type", (String) params[1]);

        try {
            String json = HttpUtil.requestUrl(user.getWebsiteConfig().getUrl() + "/api/getClientInvite.htm", paramMap, user.getAccountId());
            if (Validators.isEmpty(json)) {
                result = new Result<Object>(false, "连接服务器失败");
            } else {
                try {
                    JSONObject jobj = new JSONObject(json);
                    if ("1".equals(jobj.getString("success"))) {
                        String content = jobj.getString("content");
                        result = new Result<Object>(true, "", content);
                    } else {
                        // Returns directly with the server's message rather than going through the
                        // shared result variable.
                        return new Result<Object>(false, jobj.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error("sxzy", e.getMessage());
                    result = new Result<Object>(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            // The outer catch covers failures from the request itself or from reading the user's
            // site config, and reports them as a generic request error.
            LogUtils.error("sxzy", e.getMessage());
            result = new Result<Object>(false, "请求异常");
        }
        return result;
    }

}
