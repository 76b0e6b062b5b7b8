/*
 * Sends one timetable change to the server: the class, weekday, section and subject of a
 * CourseInfo are posted to the modify endpoint. The reply becomes a Result whose text is the
 * server's own message on both success and refusal. An empty reply counts as a connection failure
 * and unparseable JSON as a data error, the same as in the schedule-fetching tasks.
 */
package net.quatenex.szxy.android.contacts;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.clazz.CourseInfo;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyCourseScheduleTask extends NetworkRequestTask {

    public ModifyCourseScheduleTask(Context context, boolean showProgress) {
        super(context, showProgress);
    }

    @Override
    protected Result doRequest(KeyValuePair... params) {
        // params[0] must be the LoginedUser and params[1] the CourseInfo to save; the wrong type
        // at either index fails the cast.
        LoginedUser loginedUser = (LoginedUser) params[0].getValue();
        CourseInfo courseInfo = (CourseInfo) params[1].getValue();
        Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("accountId", loginedUser.getAccountId());
        urlParams.put("classId", courseInfo.getClassId());
        // Concatenating with "" turns the int day and section into decimal strings, so 3 becomes
        // "3".
        urlParams.put("dayOfWeek", courseInfo.getDayOfWeek() + "");
        urlParams.put("section", courseInfo.getSection() + "");
        urlParams.put("subjectId", courseInfo.getSubjectId());
        // The device fields are added only when both the IMEI and the app version are non-empty.
        // If either is null or "", none of the three is sent, so the server never receives only
        // some of them; platformType is the fixed literal "4".
        if (!StringUtils.isEmpty(loginedUser.getImei()) && !StringUtils.isEmpty(loginedUser.getAppVersion())) {
            urlParams.put("deviceNumber", loginedUser.getImei());
            urlParams.put("appVersion", loginedUser.getAppVersion());
            urlParams.put("platformType", "4");
        }
        String apiUrl = loginedUser.getWebsiteConfig().getServerUrl() + "/courseSchedule/modifyCourseSchedule.htm";
        String json = HttpUtil.requestUrl(apiUrl, urlParams, loginedUser.getAccountId());
        if (StringUtils.isEmpty(json)) {
            return new Result(false, "连接服务器失败");
        } else {
            LogUtils.debug("sxzy", json);
            try {
                JSONObject object = new JSONObject(json);
                // Success is reported with the server message as text, not with a data payload. A
                // missing "message" key throws and falls into the data-error branch, even when
                // success is "1".
                if ("1".equals(object.getString("success"))) {
                    return new Result(true, object.getString("message"));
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
