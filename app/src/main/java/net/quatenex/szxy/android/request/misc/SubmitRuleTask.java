/*
 * Submits one rule request with a target user id, a start and end time and a reason text, and
 * returns the server's message or a default text. The constructor fixes these four values. The
 * logged-in user passed as params[0] supplies the account id, the operator id and the token. The
 * server address comes from LoginUserStore rather than from the user's website config.
 */
package net.quatenex.szxy.android.request.misc;

import android.content.Context;
import android.util.Log;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.task.BaseRequestTask;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.util.HttpUtil;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitRuleTask extends BaseRequestTask {
    /**
     * Set once in the constructor and sent unchanged. The times are passed on as given strings,
     * with no format check here.
     */
    String userId;
    String startTime;
    String endTime;
    String reasonText;

    public SubmitRuleTask(String userId, String startTime, String endTime, String reasonText, Context context, boolean cancel) {
        super(context, cancel);
        this.userId = userId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.reasonText = reasonText;

    }

    @Override
    protected Result request(KeyValuePair... params) {
        LoginedUser user = (LoginedUser)params[0].getValue();
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("accountId", user.getAccountId());
        parameterMap.put("reasonText", reasonText);
        // operationId is the logged-in user's own id, while userId is the value given to the
        // constructor.
        parameterMap.put("operationId", user.getUserId());
        parameterMap.put("userId", userId);
        parameterMap.put("startTime", startTime);
        parameterMap.put("endTime", endTime);
        parameterMap.put("token", user.getToken());

        // The URL is built from LoginUserStore.getWebsiteUrl(), not from user.getWebsiteConfig()
        // as in the other requests.
        String responseJson = HttpUtil.post(LoginUserStore.getWebsiteUrl() +"/api/submitRuleInfo.htm", parameterMap, user.getAccountId());
        if (StringUtils.isEmpty(responseJson)) {
            return new Result(false, "连接服务器失败");
        }
        Log.d("sxzy", responseJson);
        JSONObject json;
        Result result;
        try {
            json = new JSONObject(responseJson);
            // success is read with getInt, so under Android's org.json coercion both 1 and "1"
            // succeed. A non-numeric value throws into the catch.
            if (json.getInt("success") == 1) {
                // In both branches the server's message is used only when it is present and
                // non-empty. Otherwise a fixed success or failure text fills in, so the returned
                // message is never empty.
                result = new Result(true, json.has("message") && !Validators.isEmpty(json.getString("message")) ?
                        json.getString("message"): "申请成功");
            } else {
                result = new Result(false, json.has("message") &&    !Validators.isEmpty(json.getString("message")) ?
                        json.getString("message") : "申请失败");
            }
        } catch (JSONException e) {
            // A missing success key and malformed JSON both end here with a fixed data-error
            // message.
            Log.e("sxzy", "",e);
            result = new Result(false, "服务器返回数据错误");
        }

        return result;
    }

}
