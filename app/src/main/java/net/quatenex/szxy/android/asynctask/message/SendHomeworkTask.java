/*
 * Submits a homework message for one subject and one class by posting to sendHomework.htm under
 * the logged-in account's etoh base URL. doHttpRequest fills a form map from six positional
 * arguments, posts it, and maps the result to a Result<String>. An empty reply counts as a
 * connection failure, and a JSON reply yields true only when success is "1". Unparsable JSON and
 * any other exception yield fixed failure messages.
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
 * 发送家庭作业 异步任务
 * 
 */
public class SendHomeworkTask extends AbstractTask<String> {

    public SendHomeworkTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<String> doHttpRequest(Object... params) {
        // The order here is LoginedUser, subject id, class id, SMS signature, Boolean
        // personal-template flag, then content. The flag sits before content, unlike the other
        // send tasks, so callers must match this order or the casts throw before the try.
        LoginedUser loginedUser = (LoginedUser) params[0];
        String subjectId = (String) params[1];
        String classId = (String) params[2];
        String smsSign = (String) params[3];
        Boolean isSavePersonalTemplate = (Boolean) params[4];
        String content = (String) params[5];

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("subjectId", subjectId);
        paramsMap.put("classId", classId);
        paramsMap.put("smsSign", smsSign);
        // This key has no Str suffix. The value is "true" or "false" from Boolean.toString.
        paramsMap.put("isSavePersonalTemplate", isSavePersonalTemplate.toString());
        paramsMap.put("content", content);

        Result<String> result = null;
        try {
            String sendHomeworkUrl = loginedUser.getWebsiteConfig().getEtohUrl() + "/message/sendHomework.htm";
            String ret = HttpUtils.requestURLPost(sendHomeworkUrl, paramsMap, loginedUser.getAccountId());

            if (StringUtils.isEmpty(ret)) {
                result = new Result<String>(false, "连接服务器失败");
            } else {
                LogUtils.debug(ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    // For {"success":"1","message":"done"} the Result is (true, "done"). A missing
                    // success or message key throws JSONException and becomes the data-error
                    // Result.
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
