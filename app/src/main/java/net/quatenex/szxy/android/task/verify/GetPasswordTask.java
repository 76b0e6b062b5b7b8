/*
 * Asks the server to recover a password by phone verification code. doRequest sends the phone and
 * the code from the first parameter's LoginedUser to the server URL in its website config. It maps
 * the JSON reply to a Result. An empty reply is a connection failure, success other than "1"
 * returns the server's message as a failure, and a malformed reply is a data error.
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
 * 通过验证码找回密码
 */
public class GetPasswordTask extends NetworkRequestTask {

    public GetPasswordTask(Context context) {
        super(context);
    }

    @Override
    protected Result doRequest(KeyValuePair... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getValue();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("phone", loginedUser.getPhone());
        // As in the code check, the verification code comes from the user's extend field.
        paramsMap.put("verifyCode", loginedUser.getExtend());

        String serverUrlPrefix = loginedUser.getWebsiteConfig().getServerUrl();
        String data = HttpUtil.request(serverUrlPrefix
                + "/android/getPasswordByVerifyPhone.htm", paramsMap,
                loginedUser.getPhone());

        if (StringUtils.isEmpty(data)) {
            return new Result(false, "连接服务器失败");
        }

        LogUtils.debug("sxzy", data);
        try {
            JSONObject jsonObj = new JSONObject(data);
            String success = jsonObj.getString("success");
            if (!"1".equals(success)) {
                return new Result(false, jsonObj.getString("message"));
            }
            // On success the server's message is passed back too; a reply without a message field
            // raises JSONException and ends as the data-error result.
            return new Result(true, jsonObj.getString("message"));
        }
        catch (JSONException e) {
            LogUtils.error("sxzy", e.getMessage());
            return new Result(false, "服务器返回数据错误");
        }
    }
}
