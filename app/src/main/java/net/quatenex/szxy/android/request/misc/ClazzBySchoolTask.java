/*
 * Lists the classes of one school, given by the id passed to the constructor, as Clazz objects
 * with id, code and name. Unlike the account-based requests, it sends the school id as its only
 * form field and passes an empty string as the third argument of HttpUtil.post. The logged-in user
 * supplies only the base URL.
 */
package net.quatenex.szxy.android.request.misc;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClazzBySchoolTask extends NetworkRequestTask {

    /**
     * Fixed at construction, so every run of this task queries the same school.
     */
    private String schoolId;

    public ClazzBySchoolTask(Context context, String schoolId) {
        super(context);
        this.schoolId = schoolId;
    }

    @Override
    protected Result doRequest(KeyValuePair... params) {
        LoginedUser user = (LoginedUser) params[0].getValue();
        Map<String, String> parameterMap = new HashMap<String, String>();
        // No accountId is put into the form here; the school id alone selects the classes.
        parameterMap.put("schoolId", schoolId);
        String responseJson = HttpUtil.post(user.getWebsiteConfig().getBaseUrl() + "/sx/getClazzBySchoolId.htm", parameterMap, "");
        if (StringUtils.isEmpty(responseJson)) {
            return new Result(false, "连接服务器失败");
        }
        LogUtils.debug("sxzy", responseJson);
        JSONObject json;
        Result result;
        try {
            json = new JSONObject(responseJson);
            if ("1".equals(json.getString("success"))) {
                List<Clazz> clazzes = new ArrayList<Clazz>();
                // clazzArray is required on success. An empty array gives an empty list, and a
                // missing one falls into the JSON catch.
                JSONArray array = json.getJSONArray("clazzArray");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    Clazz clazz = new Clazz();
                    // All three class fields are required for each entry, so one missing key
                    // discards the whole list.
                    clazz.setClassId(object.getString("classId"));
                    clazz.setCode(object.getString("classCode"));
                    clazz.setClassName(object.getString("className"));
                    clazzes.add(clazz);
                }
                // The payload is a List<Clazz> in the order the server listed the classes.
                result = new Result(true, null, clazzes);
            } else {
                result = new Result(false, json.getString("message"));
            }
        } catch (JSONException e) {
            LogUtils.error("sxzy", e.getMessage());
            result = new Result(false, "服务器返回数据错误");
        }

        return result;
    }

}
