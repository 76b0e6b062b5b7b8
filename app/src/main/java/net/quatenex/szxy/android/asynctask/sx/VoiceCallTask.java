/*
 * Asks the server to place a voice call from the logged-in account to another user. It overrides
 * doHttpRequest of AbstractTask, and the target user id comes from the message of the same Params
 * that carries the LoginedUser.
 */
package net.quatenex.szxy.android.asynctask.sx;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import net.quatenex.szxy.android.asynctask.AbstractTask;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 语音通话
 */
public class VoiceCallTask extends AbstractTask {
    public VoiceCallTask(Context context) {
        super(context);
    }

    public VoiceCallTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result doHttpRequest(Params... params) {
        Result result = null;
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        // The caller must set both the object and the message on the first Params, since
        // getMessage supplies the callee id.
        paramsMap.put("toUserId", params[0].getMessage());
        String urlPost = loginedUser.getWebsiteConfig().getEtohUrl() + "/sx/sxClickDial.htm";
        String ret = HttpUtils.requestURLPost(urlPost, paramsMap, loginedUser.getAccountId());
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", ret);
            try {
                JSONObject obj = new JSONObject(ret);
                // Both success and failure carry the server's message; a missing success or
                // message key throws and gives the error result instead.
                result = new Result("1".equals(obj.getString("success")), obj.getString("message"));
            } catch (JSONException e) {
                Log.e("sxzy", "", e);
                result = new Result(false, "服务器返回错误");
            }
        }
        return result;
    }
}
