/*
 * Fetches the current week's course schedule for one class and turns it into a list of CourseInfo
 * entries. doRequest takes the LoginedUser and class id from params and posts them through
 * HttpUtil to the server URL in the user's website config. It maps the reply into a Result: an
 * empty reply means a connection failure, a success flag of "1" gives a Result carrying the course
 * list, any other flag passes the server message on, and malformed JSON gives a data-error Result.
 * The showProgress flag goes unchanged to NetworkRequestTask.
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
 * 班级课程表
 */
public class ClassWeekScheduleTask extends NetworkRequestTask {

    public ClassWeekScheduleTask(Context context, boolean showProgress) {
        super(context, showProgress);
    }

    @Override
    protected Result doRequest(KeyValuePair... params) {
        // Parameter order is fixed: index 0 must hold a LoginedUser and index 1 a String class id.
        // A different type fails the cast with ClassCastException, and fewer than two params
        // throws ArrayIndexOutOfBoundsException.
        LoginedUser loginedUser = (LoginedUser) params[0].getValue();
        String classId = (String) params[1].getValue();
        Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("accountId", loginedUser.getAccountId());
        urlParams.put("classId", classId);

        String apiUrl = loginedUser.getWebsiteConfig().getServerUrl() + "/courseSchedule/getClassCurrentWeekCourseSchedule.htm";
        String json = HttpUtil.requestUrl(apiUrl, urlParams, loginedUser.getAccountId());
        // StringUtils.isEmpty is true for both null and "", so either case is reported as a
        // connection failure before any parsing.
        if (StringUtils.isEmpty(json)) {
            return new Result(false, "连接服务器失败");
        } else {
            LogUtils.debug("sxzy", json);
            try {
                JSONObject object = new JSONObject(json);
                // Only the exact string "1" counts as success; a missing "success" key throws
                // JSONException and ends in the data-error branch.
                if ("1".equals(object.getString("success"))) {
                    List<CourseInfo> courseInfos = new ArrayList<CourseInfo>();
                    JSONObject jsonObject = new JSONObject(json);
                    JSONArray jsonArray = jsonObject.getJSONArray("objectList");

                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject insideObject = (JSONObject) jsonArray.get(i);
                        // The weekday is read under the exact key "dayOfweek". That key and
                        // "section" must be ints, and "subjectName" must be present, or the whole
                        // list is dropped. className and teacherName are optional and default to
                        // "".
                        CourseInfo courseInfo = new CourseInfo(insideObject.getInt("dayOfweek"), insideObject.getInt("section"),
                                insideObject.getString("subjectName"), insideObject.has("className") ? insideObject.getString("className") : "",
                                insideObject.has("teacherName") ? insideObject.getString("teacherName") : "");
                        courseInfos.add(courseInfo);
                    }
                    // The message is null on success; the list keeps the server's order and is
                    // empty when objectList is empty.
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
