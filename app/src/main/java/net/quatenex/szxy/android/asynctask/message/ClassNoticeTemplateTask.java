/*
 * Loads the logged-in user's personal class-notice templates as plain strings. doHttpRequest posts
 * the account id to the template-list endpoint and keeps only each entry's content field. It
 * returns a Result with the strings in server order or one of three failure messages.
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

public class ClassNoticeTemplateTask extends AbstractTask<List<String>> {

    public ClassNoticeTemplateTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<List<String>> doHttpRequest(Object... params) {
        // params[0] must be a LoginedUser; this line runs outside the try, so a bad argument
        // throws.
        LoginedUser loginedUser = (LoginedUser) params[0];
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/message/getPersonalNoticeTemplateList.htm",
                    paramsMap, loginedUser.getAccountId());
            // Both a null and an empty reply count as a failed connection.
            if (StringUtils.isEmpty(ret)) {
                return new Result<List<String>>(false, "连接服务器失败");
            } else {
                LogUtils.debug(ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    // Success requires the field to read "1"; otherwise the server's message is
                    // passed back as the failure text.
                    if ("1".equals(obj.getString("success"))) {

                        List<String> templates = new ArrayList<String>();

                        JSONArray objectList = obj.getJSONArray("objectList");
                        int n = objectList.length();
                        for (int i = 0; i < n; i++) {
                            // get(i) is cast directly to JSONObject. A non-object element throws
                            // ClassCastException, which is not a JSONException, so it reaches the
                            // outer handler and yields the request-failed message. A missing
                            // content key gives the data-error message instead.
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
            // Catches errors from the URL lookup or the post that the JSON handler does not cover.
            return new Result<List<String>>(false, "请求异常");
        }
    }

}
