/*
 * Lists the subjects of one class as ClazzSubject objects, each holding an id and a name.
 * doRequest reads the LoginedUser and class id from params, posts them to the subject endpoint and
 * logs the raw reply at debug level. When the success flag is "1", it copies each entry of the
 * "data" array into a ClazzSubject. Other replies map to the same connection-failure,
 * server-message and data-error Results as the schedule tasks.
 */
package net.quatenex.szxy.android.contacts;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.clazz.ClazzSubject;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询科目信息       
 */
public class SubjectListTask extends NetworkRequestTask {
    public SubjectListTask(Context context, boolean showProgress) {
        super(context, showProgress);
    }

    @Override
    protected Result doRequest(KeyValuePair... params) {
        LoginedUser loginedUser = (LoginedUser) params[0].getValue();
        // params[1] must be a String class id. It goes into the request unchecked, so a null id is
        // stored in the map as null.
        String classId = (String) params[1].getValue();
        Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("accountId", loginedUser.getAccountId());
        urlParams.put("classId", classId);

        String apiUrl = loginedUser.getWebsiteConfig().getServerUrl() + "/courseSchedule/getCourseInfo.htm"; //根据班级id获取科目列表
        String json = HttpUtil.requestUrl(apiUrl, urlParams, loginedUser.getAccountId());
        if (StringUtils.isEmpty(json)) {
            return new Result(false, "连接服务器失败");
        } else {
            LogUtils.debug("sxzy", json);
            try {
                JSONObject object = new JSONObject(json);
                if ("1".equals(object.getString("success"))) {
                    List<ClazzSubject> subjects = new ArrayList<ClazzSubject>();
                    JSONObject jsonObject = new JSONObject(json);
                    // This endpoint puts its list under "data", not "objectList" as the schedule
                    // endpoints do.
                    JSONArray jsonArray = jsonObject.getJSONArray("data");

                    int length = jsonArray.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject insideObject = (JSONObject) jsonArray.get(i);
                        ClazzSubject subject = new ClazzSubject();
                        // Both "name" and "id" are required: getString on a missing key throws,
                        // and the whole list is dropped for a data-error Result.
                        subject.setSubjectName(insideObject.getString("name"));
                        subject.setSubjectId(insideObject.getString("id"));
                        subjects.add(subject);
                    }
                    // The list follows the server's order; an empty data array gives success with
                    // an empty list.
                    return new Result(true, null, subjects);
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
