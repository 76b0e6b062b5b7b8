/*
 * Fetches the current week's schedule for the logged-in account, with no class id, and returns it
 * as a CourseInfo list. Only the LoginedUser in params[0] is read. Its account id, plus device
 * fields when both are available, is posted to the server. The JSON reply is mapped like the class
 * schedule: an empty reply, a success flag of "1", any other flag and a parse error each give
 * their own Result.
 */
package net.quatenex.szxy.android.contacts;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.clazz.CourseInfo;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家长/学生本周课程表
 */
public class ParentWeekScheduleTask extends NetworkRequestTask {

	public ParentWeekScheduleTask(Context context, boolean showProgress) {
		super(context, showProgress);
	}

	@Override
	protected Result doRequest(KeyValuePair... params) {
		// Only the first parameter is used; any further ones are ignored.
		LoginedUser loginedUser = (LoginedUser) params[0].getValue();
		Map<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("accountId", loginedUser.getAccountId());
		// The IMEI and app version must both be non-empty for the three device fields to be added;
		// otherwise only accountId is sent.
		if (!StringUtils.isEmpty(loginedUser.getImei())
				&& !StringUtils.isEmpty(loginedUser.getAppVersion())) {
			urlParams.put("deviceNumber", loginedUser.getImei());
			urlParams.put("appVersion", loginedUser.getAppVersion());
			urlParams.put("platformType", "4");
		}

        String apiUrl = loginedUser.getWebsiteConfig().getServerUrl() + "/courseSchedule/getParStuCurrentWeekCourseSchedule.htm";
        String json = HttpUtil.requestUrl(apiUrl, urlParams, loginedUser.getAccountId());
        // A null or "" reply counts as a connection failure. Unlike the other schedule tasks, the
        // raw reply is not written to the debug log here.
        if (StringUtils.isEmpty(json)) {
            return new Result(false, "连接服务器失败");
        } else {
            try {
                JSONObject object = new JSONObject(json);
                if ("1".equals(object.getString("success"))) {
                    List<CourseInfo> courseInfos = new ArrayList<CourseInfo>();
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonArray = jsonObject.getJSONArray("objectList");

                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject insideObject = (JSONObject) jsonArray.get(i);
                        // className is passed as "" whatever the server sends, and only
                        // teacherName is optional. The keys "dayOfweek", "section" and
                        // "subjectName" are required, or the whole request ends as a data error.
                        CourseInfo courseInfo = new CourseInfo(insideObject.getInt("dayOfweek"), insideObject.getInt("section"),
                                insideObject.getString("subjectName"), "",
                                insideObject.has("teacherName") ? insideObject.getString("teacherName") : "");
                        courseInfos.add(courseInfo);
                    }
                    // Success carries no message; the list follows the server's order and is empty
                    // when objectList is empty.
                    return new Result(true, null, courseInfos);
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
