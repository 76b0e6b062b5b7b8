/*
 * Requests the invitation SMS text from the server for a logged-in user and a type chosen by the
 * caller. It takes raw Object arguments: the user at index 0 and the type string at index 1. On
 * success the reply's content field becomes the Result payload.
 */
package net.quatenex.szxy.android.asynctask;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;

import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取客户端邀请短信内容异步请求类
 */
public class GetSmsContentTask extends AbstractTask<Object> {

    public GetSmsContentTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<Object> doHttpRequest(Object... params) {
        LoginedUser loginedUser = (LoginedUser) params[0];

        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        // A region code of at least five characters is cut to its first four characters and padded
        // with "00", so "123456" becomes "123400". Shorter or empty codes fall back to a fixed
        // default.
        if (!Validators.isEmpty(loginedUser.getRegionId()) && loginedUser.getRegionId().length() >= 5) {
            paramsMap.put("regionId", loginedUser.getRegionId().substring(0, 4) + "00");
        } else {
            paramsMap.put("regionId", "140100");
        }
        // A second argument that is not a String throws ClassCastException here, before the try
        // block, so it does not become a failed Result.
        paramsMap.put("type", (String) params[1]);

        Result<Object> result = null;
        // The outer catch turns any exception from the request or from building the result into
        // the generic request error. JSON errors are caught first inside, with their own message.
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                    + "/api/getClientInvite.htm", paramsMap, loginedUser.getAccountId());
            if (Validators.isEmpty(ret)) {
                result = new Result<Object>(false, "连接服务器失败");
            } else {
                LogUtils.debug(ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    if ("1".equals(obj.getString("success"))) {
                        String content = obj.getString("content");
                        // Success carries an empty message rather than null, with the content
                        // string as the payload.
                        result = new Result<Object>(true, "", content);
                    } else {
                        result = new Result<Object>(false, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error(e);
                    result = new Result<Object>(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            LogUtils.error(e);
            result = new Result<Object>(false, "请求异常");
        }
        return result;
    }

}
