/*
 * Asks the server to send a verification code to the user's phone. One of two endpoints is chosen
 * by a flag fixed at construction. doRequest sends only the phone number and turns the JSON reply
 * into a Result. Unlike the other verify tasks, a failed reply without a message field still
 * yields a failure with an empty message.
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
 * 向服务器发送验证码请求
 */
public class SendVerifyCodeTask extends NetworkRequestTask {

    /**
     * Stays false with the one-argument constructor, which selects the /sx/ endpoint.
     */
    private boolean useApiPath;

    public SendVerifyCodeTask(Context context) {
        super(context);
    }

    public SendVerifyCodeTask(Context context, boolean useApiPath) {
        super(context);
        this.useApiPath = useApiPath;
    }

    @Override
    protected Result doRequest(KeyValuePair... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getValue();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("phone", loginedUser.getPhone());

        String serverUrlPrefix = loginedUser.getWebsiteConfig().getServerUrl();
        String data;

        // For example, new SendVerifyCodeTask(context, true) requests prefix +
        // "/api/sendVerifyCode.htm", while the default requests prefix +
        // "/sx/sendVerifyCodeByPhone.htm".
        String servletPath = useApiPath ? "/api/sendVerifyCode.htm"
                : "/sx/sendVerifyCodeByPhone.htm";
        data = HttpUtil.request(serverUrlPrefix + servletPath, paramsMap,
                loginedUser.getPhone());

        if (StringUtils.isEmpty(data)) {
            return new Result(false, "连接服务器失败");
        }

        LogUtils.debug("sxzy", data);
        try {
            JSONObject jsonObj = new JSONObject(data);
            String success = jsonObj.getString("success");
            if (!"1".equals(success)) {
                // Checking has first avoids a JSONException, so a missing message gives an empty
                // message rather than the data-error result.
                return new Result(false,
                        jsonObj.has("message") ? jsonObj.getString("message")
                                : "");
            }
            return new Result(true, null, "");
        }
        catch (JSONException e) {
            LogUtils.error("sxzy", e.getMessage());
            return new Result(false, "服务器返回数据错误");
        }
    }
}
