/*
 * Asks the server to send a daily performance message by posting to sendDailyPerformance.htm under
 * the logged-in account's etoh base URL. doHttpRequest builds a form map from positional
 * arguments, posts it with the account id, and turns the JSON reply into a Result<String>. The
 * Result is true only when success is "1", and it carries the server's message either way.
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
 * 发送每日表现 异步任务
 * 
 */
public class SendDailyPerformanceTask extends AbstractTask<String> {

    public SendDailyPerformanceTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<String> doHttpRequest(Object... params) {
        // Expected arguments are LoginedUser, receiver id string, SMS signature, content and a
        // Boolean save-template flag, in that order. A null flag throws at toString before the
        // try.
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
        paramsMap.put("isSaveTemplateStr", isSaveTemplate.toString());

        Result<String> result = null;
        try {
            String sendDailyPerformanceUrl = loginedUser.getWebsiteConfig().getEtohUrl()
                    + "/message/sendDailyPerformance.htm";
            String ret = HttpUtils.requestURLPost(sendDailyPerformanceUrl, paramsMap, loginedUser.getAccountId());

            if (StringUtils.isEmpty(ret)) {
                result = new Result<String>(false, "连接服务器失败");
            } else {
                LogUtils.debug(ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    // Trace: {"success":"0","message":"x"} gives Result(false, "x"). A reply that
                    // is not JSON, or lacks either key, ends in the data-error Result below.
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
            // Catches failures while building the URL or posting, such as getWebsiteConfig()
            // returning null, and reports them as a generic request error. JSONException never
            // reaches here because the inner catch handles it first.
            result = new Result<String>(false, "请求异常");
        }

        return result;
    }

}
