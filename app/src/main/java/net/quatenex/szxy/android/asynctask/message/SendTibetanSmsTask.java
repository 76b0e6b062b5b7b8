/*
 * Posts an SMS to sendTibetanMessage.htm under the logged-in account's etoh base URL, addressed by
 * class ids, receiver ids or both. doHttpRequest adds each id string to the form only when it is
 * non-empty. It always sends content and signature, then maps the JSON reply's success and message
 * fields into a Result<String>. An empty reply, unparsable JSON and other exceptions give fixed
 * failure messages.
 */
package net.quatenex.szxy.android.asynctask.message;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送藏区短信 异步任务
 * 
 */
public class SendTibetanSmsTask extends AbstractTask<String> {

    public SendTibetanSmsTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<String> doHttpRequest(Object... params) {
        // The order differs from the other send tasks: LoginedUser, class id string, receiver id
        // string, content, then SMS signature, with no save-template flag.
        LoginedUser loginedUser = (LoginedUser) params[0];
        String classIdsStr = (String) params[1];
        String receiverIdsStr = (String) params[2];
        String content = (String) params[3];
        String smsSign = (String) params[4];

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        // When Validators.isEmpty reports the value empty, the key is left out of the form
        // entirely instead of being sent blank. The same rule applies to receiverIdsStr below.
        if (!Validators.isEmpty(classIdsStr)) {
            paramsMap.put("classIdsStr", classIdsStr);
        }
        if (!Validators.isEmpty(receiverIdsStr)) {
            paramsMap.put("receiverIdsStr", receiverIdsStr);
        }
        paramsMap.put("content", content);
        paramsMap.put("smsSign", smsSign);

        Result<String> result = null;
        try {
            String sendTibetanSmsUrl = loginedUser.getWebsiteConfig().getEtohUrl()
                    + "/message/sendTibetanMessage.htm";
            String ret = HttpUtils.requestURLPost(sendTibetanSmsUrl, paramsMap, loginedUser.getAccountId());

            if (StringUtils.isEmpty(ret)) {
                result = new Result<String>(false, "连接服务器失败");
            } else {
                LogUtils.debug(ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    // For example, {"success":"1","message":"sent"} gives Result(true, "sent"). A
                    // non-"1" value gives false with the server's message.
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
