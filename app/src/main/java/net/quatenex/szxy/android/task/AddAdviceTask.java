/*
 * Sends the feedback text, with the logged-in user's account id, to the server's addAdvice
 * endpoint and turns the JSON reply into a Result. The content is fixed at construction and the
 * user arrives as the first execute() argument; BaseRequestTask runs request() off the UI thread
 * and routes the Result to callbacks or a toast.
 */
package net.quatenex.szxy.android.task;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

// 用户反馈
public class AddAdviceTask extends BaseRequestTask {

    private String content;

    public AddAdviceTask(Context context, String content) {
        super(context);
        this.content = content;
    }

    @Override
    protected Result request(KeyValuePair... keyValuePairs) {
        Result result = null;

        // The first argument must carry a LoginedUser as its value; with no arguments this index
        // throws outside the try, and BaseRequestTask turns that into a null result.
        LoginedUser loginedUser = (LoginedUser) keyValuePairs[0].getValue();

        Map<String, String> params = new HashMap<String, String>();
        params.put("accountId", loginedUser.getAccountId());
        params.put("content", content);

        try {
            String url = loginedUser.getWebsiteConfig().getBaseUrl() + "/system/addAdvice.htm";
            String response = HttpUtil.post(url, params, loginedUser.getAccountId());
            if (Validators.isEmpty(response)) {
                result = new Result(false, "连接服务器失败");
            } else {
                LogUtils.debug("sxzy", response);
                try {
                    JSONObject jsonData = new JSONObject(response);
                    // Only a "success" of exactly "1" succeeds; any other value, such as "0",
                    // returns a failure with the server's message, and a missing key lands in the
                    // JSON catch.
                    if ("1".equals(jsonData.getString("success"))) {
                        result = new Result(true, jsonData.getString("message"));
                    } else {
                        return new Result(false, jsonData.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error("sxzy", e.getMessage());
                    result = new Result(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            // Catches anything else thrown while building the URL or posting, such as a null
            // website config, so these steps yield a failure Result rather than null.
            LogUtils.error("sxzy", e.getMessage());
            result = new Result(false, "请求异常");
        }

        return result;
    }

}
