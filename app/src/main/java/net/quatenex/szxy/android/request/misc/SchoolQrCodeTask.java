/*
 * Fetches the URL of the QR code image for the logged-in user's school, sending both the account
 * id and the school id, and returns that URL as the payload.
 */
package net.quatenex.szxy.android.request.misc;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.task.BaseRequestTask;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SchoolQrCodeTask extends BaseRequestTask {
    public SchoolQrCodeTask(Context context, boolean cancel) {
        super(context, cancel);
    }

    @Override
    protected Result request(KeyValuePair... params) {
        LoginedUser user = (LoginedUser)params[0].getValue();
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("accountId", user.getAccountId());
        parameterMap.put("schoolId", user.getSchoolId());

        String responseJson = HttpUtil.post(user.getWebsiteConfig().getBaseUrl() + "/schoolInfo/getSchoolQrCodeById.htm", parameterMap, user.getAccountId());
        if (StringUtils.isEmpty(responseJson)) {
            return new Result(false, "连接服务器失败");
        }
        // The raw reply is logged before parsing.
        Log.d("sxzy", responseJson);
        JSONObject json;
        Result result;
        try {
            json = new JSONObject(responseJson);
            // Only "1" is success. photoUrl is optional, so a successful Result may carry an empty
            // string instead of a URL.
            if ("1".equals(json.getString("success"))) {
                String photoUrl = json.has("photoUrl") ? json.getString("photoUrl") : "";
                result = new Result(true, null, photoUrl);
            } else {
                // Without a message key the failure Result carries an empty message.
                result = new Result(false, json.has("message") ? json.getString("message") : "");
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
