/*
 * Posts the logged-in account id to the clearAllNewNums endpoint under the account's configured
 * base URL, then turns the JSON reply into a Result with a success flag and a fixed message.
 */
package net.quatenex.szxy.android.asynctask.classShare;

import android.content.Context;

import java.util.HashMap;

import net.quatenex.szxy.android.asynctask.AbstractTask;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to clear all new-item counts for the logged-in account.
 */
public class ClearNewNumsTask extends AbstractTask {
    public ClearNewNumsTask(Context context, boolean showProgressDialog) {
        super(context, showProgressDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        // params[0] must carry a LoginedUser as its object, or the cast or array access throws
        // before any request is sent.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());

        // The account id goes both into the form fields and as the third argument to
        // requestURLPost.
        String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/classCircle/clearAllNewNums.htm",
                paramsMap, loginedUser.getAccountId());

        Result result = null;

        // A null or empty body fails before any JSON parsing.
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "返回信息错误");
            return result;
        }

        LogUtils.debug(ret);

        // Only JSONException is caught, so a body that is not JSON, or lacks the success key,
        // gives the same message as an empty body.
        try {
            JSONObject obj = new JSONObject(ret);
            // Only the exact string "1" counts as success. Any other value reports a clear
            // failure.
            if ("1".equals(obj.getString("success"))) {// 执行成功
                // Both outcomes carry a message, unlike DeletePersonalShareTask, which attaches
                // none.
                result = new Result(true, "清除成功");
            }
            else {
                result = new Result(false, "清除失败");
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = new Result(false, "返回信息错误");
        }

        return result;
    }
}
