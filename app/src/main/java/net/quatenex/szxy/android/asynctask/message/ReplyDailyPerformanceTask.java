/*
 * Posts a reply to a daily-performance message and reports whether the server accepted it.
 * doHttpRequest sends the account id, message id, content and title to an endpoint under the
 * user's configured base URL. The server's message text is returned in both the success and the
 * failure Result. An empty reply, malformed JSON and any other exception each become a failed
 * Result with a fixed message.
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

public class ReplyDailyPerformanceTask extends AbstractTask<String> {

    public ReplyDailyPerformanceTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<String> doHttpRequest(Object... params) {
        // Arguments are expected in the order user, messageId, content, title; a short array or a
        // wrong type throws here, before the try.
        LoginedUser loginedUser = (LoginedUser) params[0];

        String messageId = (String) params[1];
        String content = (String) params[2];
        String title = (String) params[3];

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("messageId", messageId);
        paramsMap.put("content", content);
        paramsMap.put("title", title);

        Result<String> result;
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/message/replyDailyPerformance.htm", paramsMap,
                    loginedUser.getAccountId());

            if (StringUtils.isEmpty(ret)) {
                result = new Result<String>(false, "连接服务器失败");
            } else {
                LogUtils.debug(ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    // Only the exact string "1" counts as success.
                    if ("1".equals(obj.getString("success"))) {
                        // On success the server's message becomes the Result's message; there is
                        // no other payload.
                        result = new Result<String>(true, obj.getString("message"));
                    } else {
                        result = new Result<String>(false, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error(e);
                    // This result also covers a reply missing "success" or "message", because
                    // getString throws JSONException for a missing key.
                    result = new Result<String>(false, "服务器返回数据错误");
                }

            }
        } catch (Exception e) {
            // Any other exception inside the try, such as one from the HTTP call, gives this
            // generic failure and is not logged.
            result = new Result<String>(false, "请求异常");
        }

        return result;
    }

}
