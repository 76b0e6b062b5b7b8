/*
 * Asks the server whether a phone verification code is correct. doRequest takes the user from the
 * first parameter and sends the phone and code to the server URL in the user's website config. It
 * turns the JSON reply into a Result. An empty reply gives a connection failure, a success field
 * other than "1" gives the server's message, and a parse error gives a data error.
 */
package net.quatenex.szxy.android.task.verify;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检测验证码是否正确
 */
public class CheckVerifyCodeTask extends NetworkRequestTask {

    public CheckVerifyCodeTask(Context context) {
        super(context);
    }

    @Override
    protected Result doRequest(KeyValuePair... params) {
        // params must hold at least one pair whose value is a LoginedUser, or the index or the
        // cast fails.
        LoginedUser loginedUser = (LoginedUser) params[0].getValue();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("phone", loginedUser.getPhone());
        // The code is read from the user's extend field, so callers must put it there before
        // starting the task.
        paramsMap.put("verifyCode", loginedUser.getExtend());

        String serverUrlPrefix = loginedUser.getWebsiteConfig().getServerUrl();
        String data = HttpUtil.request(serverUrlPrefix
                + "/sx/checkVerifyCodeByPhone.htm", paramsMap, loginedUser
                .getPhone());

        if (StringUtils.isEmpty(data)) {
            return new Result(false, "连接服务器失败");
        }

        LogUtils.debug("sxzy", data);
        try {
            JSONObject jsonObj = new JSONObject(data);
            String success = jsonObj.getString("success");
            // Only the exact string "1" counts as success.
            if (!"1".equals(success)) {
                return new Result(false, jsonObj.getString("message"));
            }
            return new Result(true, null, "");
        }
        catch (JSONException e) {
            LogUtils.error("sxzy", e.getMessage());
            return new Result(false, "服务器返回数据错误");
        }
    }
}
