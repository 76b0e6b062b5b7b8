/*
 * Reports the device IMEI to the server, together with the account and user ids taken from the
 * LoginedUser. Unlike the BaseRequestTask subclasses, it uses the framework's AbstractTask and
 * generic Result, and params[0] is the user itself rather than a KeyValuePair. Only the server's
 * success flag is kept. Its message is dropped, so a server-side refusal reaches the caller as a
 * failure with a null message.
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
 * 保存imei
 */
public class SaveImeiExtractTask extends AbstractTask<Object> {

    public SaveImeiExtractTask(Context context, boolean isShowDialog) {
        super(context, isShowDialog);
    }

    @Override
    protected Result<Object> doHttpRequest(Object... params) {
        // Casting params[0] directly means a caller passing a KeyValuePair here would get a
        // ClassCastException, which the try below does not cover.
        LoginedUser user = (LoginedUser) params[0];

        HashMap<String, String> param = new HashMap<String, String>();
        param.put("accountId", user.getAccountId());
        param.put("userId", user.getUserId());
        param.put("imei", user.getImei());

        Result<Object> result = null;
        try {
            String retString = HttpUtil.request(
                    user.getWebsiteConfig().getUrl() + "/imei/saveImeiExtract.htm", param,
                    user.getAccountId());

            if (Validators.isEmpty(retString)) {
                result = new Result<Object>(false, "连接服务器失败");
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(retString);
                    // Any value other than "1" gives false; the server's message is never read, so
                    // only a missing success key leads to the data-error branch.
                    result = new Result<Object>("1".equals(jsonObject.getString("success")), null);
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
