/*
 * Asks the server to start a one-tap call from the logged-in account to another user, returning
 * only a success flag and the server's message. It extends BaseRequestTask and overrides request,
 * unlike the list tasks. Both the caller and the callee come from the single KeyValuePair in
 * params[0]: its value is the user, its label the callee.
 */
package net.quatenex.szxy.android.task.school;

import android.content.Context;

import java.util.HashMap;

import net.quatenex.szxy.android.task.BaseRequestTask;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 一键拨号接口
 *
 */
public class ClickDialTask extends BaseRequestTask {

    public ClickDialTask(Context context) {
        super(context);
    }

    @Override
    protected Result request(KeyValuePair... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getValue();
        HashMap<String, String> param10 = new HashMap<String, String>();
        param10.put("accountId", loginedUser.getAccountId());
        // toUserId is the callee's userId, carried as the label.
        param10.put("toUserId", params[0].getLabel());
        String path10 = loginedUser.getWebsiteConfig().getUrl() + "/sx/sxClickDial.htm";
        // The caller's account id is passed as the third argument to HttpUtil.post, where the list
        // tasks pass an empty string.
        String responseMsg10 = HttpUtil.post(path10, param10, loginedUser.getAccountId());
        if (StringUtils.isEmpty(responseMsg10)) {
            return new Result(false, "连接服务器失败");
        } else {
            LogUtils.debug("sxzy", responseMsg10);
            try {
                JSONObject object10 = new JSONObject(responseMsg10);
                // The flag is true only when success equals "1". Either way the server's message
                // is returned, and a missing message key throws into the error branch even when
                // success was "1".
                return new Result("1".equals(object10.getString("success")), object10.getString("message"));
            } catch (JSONException e10) {
                LogUtils.error("sxzy", e10.getMessage());
                return new Result(false, "服务器返回错误");
            }
        }
    }
}
