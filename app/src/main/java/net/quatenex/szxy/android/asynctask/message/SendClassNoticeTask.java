/*
 * Posts a class notice for the logged-in account to sendClassNotice.htm under the account's etoh
 * base URL and turns the reply into a Result<String>. doHttpRequest copies five positional
 * arguments into a form map and posts it. It then maps the outcome to a Result: an empty reply, a
 * JSON reply's success and message fields, unparsable JSON, or any other thrown exception.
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
 * 发送班级通知 异步任务
 * 
 */
public class SendClassNoticeTask extends AbstractTask<String> {

    public SendClassNoticeTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<String> doHttpRequest(Object... params) {
        // Callers must pass, in order, LoginedUser, class id string, SMS signature, content and a
        // Boolean save-template flag. These casts and isSaveTemplate.toString() run before the
        // try, so a wrong type or a null flag throws instead of returning a failed Result.
        LoginedUser loginedUser = (LoginedUser) params[0];
        String classIdsStr = (String) params[1];
        String smsSign = (String) params[2];
        String content = (String) params[3];
        Boolean isSaveTemplate = (Boolean) params[4];

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("classIdsStr", classIdsStr);
        paramsMap.put("smsSign", smsSign);
        paramsMap.put("content", content);
        paramsMap.put("isSaveTemplateStr", isSaveTemplate.toString());

        Result<String> result = null;
        try {
            String sendClassNoticeUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/message/sendClassNotice.htm";
            String ret = HttpUtils.requestURLPost(sendClassNoticeUrl, paramsMap, loginedUser.getAccountId());

            if (StringUtils.isEmpty(ret)) {
                result = new Result<String>(false, "连接服务器失败");
            } else {
                LogUtils.debug(ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    // Success needs the success field to read exactly "1". For example,
                    // {"success":"1","message":"ok"} gives Result(true, "ok"), while any other
                    // value gives false with the server's message. A missing key throws into the
                    // JSONException branch.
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
