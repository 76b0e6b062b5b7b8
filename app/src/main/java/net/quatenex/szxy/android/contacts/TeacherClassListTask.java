/*
 * Fetches the classes tied to the logged-in account and returns them as a list of Clazz, each
 * built from one objectList entry's id and name. doRequest sends only the account id to the
 * class-list endpoint through HttpUtil.requestUrl. It then maps the reply onto one of four Result
 * outcomes: a connection failure for an empty body, the parsed list when success is "1", the
 * server message for any other success value, and a data error when the JSON cannot be read.
 */
package net.quatenex.szxy.android.contacts;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班主任所带班级列表
 */
public class TeacherClassListTask extends NetworkRequestTask {

	public TeacherClassListTask(Context context, boolean showProgress) {
		super(context, showProgress);
	}

	/**
	 * Only params[0], the LoginedUser, is read; its account id selects whose classes are listed.
	 */
	@Override
	protected Result doRequest(KeyValuePair... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getValue();
		Map<String, String> urlParams = new HashMap<String, String>();
		// The account id is the only request parameter; no device or version fields are added.
		urlParams.put("accountId", loginedUser.getAccountId());

        String apiUrl = loginedUser.getWebsiteConfig().getServerUrl() + "/clazz/getClassteacherClasses.htm";
        // The account id is also passed as requestUrl's third argument.
        String json = HttpUtil.requestUrl(apiUrl, urlParams, loginedUser.getAccountId());
        if (StringUtils.isEmpty(json)) {
            return new Result(false, "连接服务器失败");
        } else {
            try {
                JSONObject object = new JSONObject(json);
                // A missing success key throws JSONException and ends in the data-error result, as
                // does a missing message key in the failure branch.
                if ("1".equals(object.getString("success"))) {
                    List<Clazz> clazzs = new ArrayList<Clazz>();
                    // An empty objectList yields a successful empty list.
                    JSONArray jsonArray = object.getJSONArray("objectList");
                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject insideObject = (JSONObject) jsonArray.get(i);
                        // classId and className are both required on every entry; either one
                        // missing turns the whole response into a data error.
                        clazzs.add(new Clazz(insideObject.getString("classId"), insideObject.getString("className")));
                    }
                    return new Result(true, null, clazzs);
                } else {
                    return new Result(false, object.getString("message"));
                }
            } catch (JSONException e) {
                LogUtils.error("sxzy", e.getMessage());
                return new Result(false, "服务器返回数据错误");
            }
        }
    }
}
