/*
 * Loads the classes for which the logged-in account is class teacher. doHttpRequest expects the
 * LoginedUser as its first argument, posts the account id to the class endpoint and maps each
 * objectList entry to a Clazz of id and name, keeping server order. An empty reply gives a
 * connection-failure Result, a success flag other than "1" gives the server's message, and JSON
 * errors give a data-error Result.
 */
package net.quatenex.szxy.android.b.kaoqin;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassListTask extends AbstractTask<ArrayList<Clazz>> {

    public ClassListTask(Context context, boolean showDialog) {
        super(context, showDialog);
    }

    @Override
    protected Result<ArrayList<Clazz>> doHttpRequest(Object... params) {
        // params[0] must be a LoginedUser, or the cast throws ClassCastException before any
        // request is made.
        LoginedUser loginedUser = (LoginedUser) params[0];

        Map<String, String> params1 = new HashMap<String, String>();
        params1.put("accountId", loginedUser.getAccountId());
        // The account id is sent both as a form field and as the third argument of requestUrl.
        String result = HttpUtil.requestUrl(loginedUser.getWebsiteConfig().getBaseUrl() + "/clazz/getClassteacherClasses.htm",
                params1, loginedUser.getAccountId());
        if (StringUtils.isEmpty(result)) {
            return new Result<ArrayList<Clazz>>(false, "连接服务器失败");
        } else {
            try {
                JSONObject json = new JSONObject(result);
                if ("1".equals(json.getString("success"))) {
                    ArrayList<Clazz> clazzs = new ArrayList<Clazz>();
                    // objectList must be present in a success reply. An empty array yields a
                    // successful Result with an empty list.
                    JSONArray objects = json.getJSONArray("objectList");
                    int len = objects.length();
                    for(int i=0;i<len;i++){
                        JSONObject obj = (JSONObject) objects.get(i);
                        Clazz clazz = new Clazz(obj.getString("classId"),obj.getString("className"));
                        clazzs.add(clazz);
                    }
                    return new Result<ArrayList<Clazz>>(true, null, clazzs);
                } else {
                    return new Result<ArrayList<Clazz>>(false, json.getString("message"));
                }
            } catch (JSONException e) {
                LogUtils.error("sxzy", e.getMessage());
                return new Result<ArrayList<Clazz>>(false, "服务器返回数据错误");
            }

        }
    }
}
