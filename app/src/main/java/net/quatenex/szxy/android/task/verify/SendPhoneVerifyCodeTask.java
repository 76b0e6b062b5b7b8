/*
 * Asks the server to send a verification code to the user's phone through the
 * /api/sendPhoneVerifyCode.htm endpoint. The request carries only the phone number, taken from the
 * LoginedUser in the first parameter. The JSON reply becomes a Result with the same rules as the
 * other verify tasks: an empty reply, a success other than "1", or malformed JSON each yields a
 * failure.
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
 * 向服务器发送手机验证码请求
 */
public class SendPhoneVerifyCodeTask extends NetworkRequestTask {

    public SendPhoneVerifyCodeTask(Context context) {
        super(context);
    }

    @Override
    protected Result doRequest(KeyValuePair... params) {
        // The first parameter must wrap a LoginedUser; no other parameters are read.
        LoginedUser loginedUser = (LoginedUser) params[0].getValue();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("phone", loginedUser.getPhone());

        String serverUrlPrefix = loginedUser.getWebsiteConfig().getServerUrl();
        String data = HttpUtil.request(serverUrlPrefix
                + "/api/sendPhoneVerifyCode.htm", paramsMap, loginedUser
                .getPhone());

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
            // A success result carries no message, only an empty data value.
            return new Result(true, null, "");
        }
        catch (JSONException e) {
            LogUtils.error("sxzy", e.getMessage());
            return new Result(false, "服务器返回数据错误");
        }
    }
}
