/*
 * Fetches the logged-in user's saved homework templates from the school server as a list of plain
 * text strings. doHttpRequest posts only the account id to an endpoint under the user's configured
 * base URL and reads the content field of each entry in the returned objectList. An empty reply, a
 * server-reported failure, malformed JSON and any other exception each end in a failed Result with
 * a message.
 */
package net.quatenex.szxy.android.asynctask.message;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkTemplateTask extends AbstractTask<List<String>> {

    public HomeworkTemplateTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<List<String>> doHttpRequest(Object... params) {
        // params[0] must be the LoginedUser; this index and cast run before the try, so a bad
        // argument throws to the caller.
        LoginedUser loginedUser = (LoginedUser) params[0];

        Map<String, String> paramsMap = new HashMap<String, String>();
        // Only the account id is sent; the server picks the templates from it.
        paramsMap.put("accountId", loginedUser.getAccountId());

        Result<List<String>> result;
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/message/getPersonalHomeworkTemplatesList.htm", paramsMap,
                    loginedUser.getAccountId());

            if (StringUtils.isEmpty(ret)) {
                result = new Result<List<String>>(false, "连接服务器失败");
            } else {
                LogUtils.debug(ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    // Only the exact string "1" counts as success.
                    if ("1".equals(obj.getString("success"))) {
                        List<String> templates = new ArrayList<String>();
                        JSONArray objectList = obj.getJSONArray("objectList");
                        // The length is read once into n, and the templates keep the server's
                        // order.
                        for (int i = 0, n = objectList.length(); i < n; i++) {
                            // An element that is not a JSON object makes the cast throw
                            // ClassCastException, not JSONException, so the outer catch returns
                            // the request-exception message; a missing "content" key gives the
                            // data-error result instead.
                            templates.add(((JSONObject) objectList.get(i)).getString("content"));
                        }

                        result = new Result<List<String>>(true, null, templates);
                    } else {
                        result = new Result<List<String>>(false, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error(e);
                    result = new Result<List<String>>(false, "服务器返回数据错误");
                }

            }
        } catch (Exception e) {
            // Catches everything else thrown inside the try, including the cast failure above, and
            // does not log it.
            result = new Result<List<String>>(false, "请求异常");
        }

        return result;
    }

}
