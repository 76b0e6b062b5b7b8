/*
 * Loads the logged-in user's personal daily-performance templates. doHttpRequest posts the account
 * id to the template endpoint, keeps the content string of each returned entry, and returns them
 * in server order inside a Result. Unreachable server, refusal, bad JSON and other request errors
 * each produce a failed Result with a message.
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

public class DailyPerformanceTemplateTask extends AbstractTask<List<String>> {

    public DailyPerformanceTemplateTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<List<String>> doHttpRequest(Object... params) {
        // Expects a LoginedUser as params[0]; because this is before the try, an empty or wrongly
        // typed argument throws.
        LoginedUser loginedUser = (LoginedUser) params[0];
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/message/getPersonalDailyPerfomanceTemplatesList.htm",
                    paramsMap, loginedUser.getAccountId());
            // A null reply and an empty reply both report a connection failure.
            if (StringUtils.isEmpty(ret)) {
                return new Result<List<String>>(false, "连接服务器失败");
            } else {
                LogUtils.debug(ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    // The reply counts as successful only when success reads "1"; otherwise its
                    // message is returned as the error.
                    if ("1".equals(obj.getString("success"))) {

                        List<String> templates = new ArrayList<String>();

                        JSONArray objectList = obj.getJSONArray("objectList");
                        // The length is read once. For example, three entries give a three-string
                        // list, and zero entries give an empty successful list.
                        int n = objectList.length();
                        for (int i = 0; i < n; i++) {
                            // A non-object entry fails the JSONObject cast with
                            // ClassCastException, which skips the JSON handler and yields the
                            // request-failed message. A missing content key yields the data-error
                            // message.
                            templates.add(((JSONObject) objectList.get(i)).getString("content"));
                        }

                        return new Result<List<String>>(true, null, templates);
                    } else {
                        return new Result<List<String>>(false, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error(e);
                    return new Result<List<String>>(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            // Catches errors outside JSON parsing, such as a failed post, and reports the generic
            // request message.
            return new Result<List<String>>(false, "请求异常");
        }
    }

}
