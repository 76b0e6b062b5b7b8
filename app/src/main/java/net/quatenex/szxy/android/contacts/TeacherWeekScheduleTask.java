/*
 * Loads the current week's timetable for the logged-in teacher and returns it as a list of
 * CourseInfo, one per objectList entry. doRequest sends the account id alone, then turns the reply
 * into a Result: a connection failure for a null or empty body, the course list when success
 * equals "1", the server's message for any other success value, and a fixed data-error text when
 * parsing throws. Each course records day, section, subject and class name, with teacherName left
 * empty.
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
 * 教师本周课程表
 */
public class TeacherWeekScheduleTask extends NetworkRequestTask {

	public TeacherWeekScheduleTask(Context context, boolean showProgress) {
		super(context, showProgress);
	}

	/**
	 * Only params[0], the LoginedUser, is read; the schedule is selected by its account id.
	 */
	@Override
	protected Result doRequest(KeyValuePair... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getValue();
		Map<String, String> urlParams = new HashMap<String, String>();
		urlParams.put("accountId", loginedUser.getAccountId());

        String apiUrl = loginedUser.getWebsiteConfig().getServerUrl() + "/courseSchedule/getTeaCurrentWeekCourseSchedule.htm";
        // The account id travels both as a parameter and as requestUrl's third argument.
        String json = HttpUtil.requestUrl(apiUrl, urlParams, loginedUser.getAccountId());
        if (StringUtils.isEmpty(json)) {
            return new Result(false, "连接服务器失败");
        } else {
            try {
                JSONObject object = new JSONObject(json);
                if ("1".equals(object.getString("success"))) {
                    List<CourseInfo> courseInfos = new ArrayList<CourseInfo>();
                    // The body is parsed a second time; jsonObject holds the same content as
                    // object.
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonArray = jsonObject.getJSONArray("objectList");

                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject insideObject = (JSONObject) jsonArray.get(i);
                        // className is required here, so an entry without it makes the whole
                        // response a data error. teacherName is always passed as an empty string.
                        CourseInfo courseInfo = new CourseInfo(insideObject.getInt("dayOfweek"), insideObject.getInt("section"),
                                insideObject.getString("subjectName"), insideObject.getString("className"), "");
                        // Entries keep array order, and two entries with the same day and section
                        // both stay in the list; an empty array gives a successful empty list.
                        courseInfos.add(courseInfo);
                    }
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
