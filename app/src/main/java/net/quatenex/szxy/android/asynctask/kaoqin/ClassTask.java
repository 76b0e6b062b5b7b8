/*
 * Fetches the classes of the logged-in account and returns them as a list of Clazz objects in
 * server order. doHttpRequest posts the account id to a clazz endpoint under the site's configured
 * base URL, then parses the JSON reply. An empty reply, a non-success flag and malformed JSON each
 * become a failed Result with a message, while success yields the built list.
 */
package net.quatenex.szxy.android.asynctask.kaoqin;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级列表
 *
 */
public class ClassTask extends AbstractTask<ArrayList<Clazz>> {

    public ClassTask(Context context, boolean isShow) {
        super(context, isShow);
    }

    @Override
    protected Result<ArrayList<Clazz>> doHttpRequest(Object... params) {
        // params[0] must be the LoginedUser. Its account id is sent both as a form field and as
        // the extra argument to requestURLPost.
        LoginedUser user = (LoginedUser) params[0];
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", user.getAccountId());
        String ret = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/clazz/getClassteacherClasses.htm",
                paramsMap, user.getAccountId());
        Result result = null;
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            LogUtils.debug(ret);
            JSONObject obj;
            try {
                obj = new JSONObject(ret);
                if (("1").equals(obj.getString("success"))) {
                    ArrayList<Clazz> classList = new ArrayList<Clazz>();
                    JSONArray objectList = obj.getJSONArray("objectList");
                    // Each objectList element becomes one Clazz from its classId and className. An
                    // empty array still succeeds with an empty list, while a missing key aborts
                    // the whole parse into the data-error result.
                    int n = objectList.length();
                    for (int i = 0; i < n; i++) {
                        JSONObject object = (JSONObject) objectList.get(i);
                        Clazz clazz = new Clazz(object.getString("classId"), object.getString("className"));
                        classList.add(clazz);
                    }
                    // On success the message is null and the payload is the list.
                    result = new Result<ArrayList<Clazz>>(true, null, classList);
                } else {
                    result = new Result(false, obj.getString("message"));
                }

            } catch (JSONException e) {
                LogUtils.error("", e);
                result = new Result(false, "服务器返回数据错误");
            }

        }
        return result;
    }

}
