/*
 * Sends the logId stored on the LoginedUser, along with the account id, to update the server's
 * login log record. Like SaveImeiExtractTask, it uses the framework's AbstractTask and generic
 * Result, and takes the user directly as params[0]. The reply's success flag picks between a
 * successful Result with no message and a failure carrying the server's message.
 */
package net.quatenex.szxy.android.task;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;

import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新登录日志
 */
public class UpdateLoginLogTask extends AbstractTask<Object> {

    public UpdateLoginLogTask(Context context, boolean isShowDialog) {
        super(context, isShowDialog);
    }

    @Override
    protected Result<Object> doHttpRequest(Object... params) {
        LoginedUser user = (LoginedUser) params[0];

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("accountId", user.getAccountId());
        // logId comes from the user object, so this task only makes sense after a login has set
        // it; a null logId is put into the map as null.
        param.put("logId", user.getLogId());
        Result<Object> result = null;
        try {
            String retString = HttpUtil.request(
                    user.getWebsiteConfig().getUrl() + "/api/updateLoginLog.htm", param, user.getAccountId());
            if (Validators.isEmpty(retString)) {
                result = new Result<Object>(false, "连接服务器失败");
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(retString);
                    if ("1".equals(jsonObject.getString("success"))) {
                        // A successful Result carries no message and no payload.
                        result = new Result<Object>(true, null);
                    } else {
                        // A failure without a message key throws JSONException and is reported as
                        // the data-error message instead.
                        result = new Result<Object>(false,
                                jsonObject.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error("sxzy", e.getMessage());
                    result = new Result<Object>(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            LogUtils.error("sxzy", e.getMessage());
            result = new Result<Object>(false, "请求异常");
        }
        return result;
    }

}
