/*
 * Sends a colleague message for the logged-in account through sendColleagueMessage.htm under the
 * account's etoh base URL. doHttpRequest unpacks positional arguments into a form map, posts it,
 * and reads the JSON reply's success and message fields into a Result<String>. An empty reply,
 * unparsable JSON and any other exception each yield a failed Result with a fixed message.
 */
package net.quatenex.szxy.android.asynctask.message;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送同事周知信息 异步任务
 *
 */
public class SendColleagueMessageTask extends AbstractTask<String> {

    public SendColleagueMessageTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<String> doHttpRequest(Object... params) {
        // Argument order is LoginedUser, receiver id string, SMS signature, content, Boolean
        // save-template flag. These casts run outside the try, so bad types or a null flag throw
        // rather than produce a failed Result.
        LoginedUser loginedUser = (LoginedUser) params[0];
        String receiverIdsStr = (String) params[1];
        String smsSign = (String) params[2];
        String content = (String) params[3];
        Boolean isSaveTemplate = (Boolean) params[4];

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("receiverIdsStr", receiverIdsStr);
        paramsMap.put("smsSign", smsSign);
        paramsMap.put("content", content);
        // The flag travels as the text "true" or "false" under isSaveTemplateStr.
        paramsMap.put("isSaveTemplateStr", isSaveTemplate.toString());

        Result<String> result = null;
        try {
            String sendColleagueMessageUrl = loginedUser.getWebsiteConfig().getEtohUrl()
                    + "/message/sendColleagueMessage.htm";
            String ret = HttpUtils.requestURLPost(sendColleagueMessageUrl, paramsMap, loginedUser.getAccountId());

            // A null or empty reply is reported as a connection failure and is never parsed.
            if (StringUtils.isEmpty(ret)) {
                result = new Result<String>(false, "连接服务器失败");
            } else {
                LogUtils.debug(ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    if ("1".equals(obj.getString("success"))) {
                        result = new Result<String>(true, obj.getString("message"));
                    } else {
                        result = new Result<String>(false, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error(e);
                    result = new Result<String>(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            result = new Result<String>(false, "请求异常");
        }

        return result;
    }

}
