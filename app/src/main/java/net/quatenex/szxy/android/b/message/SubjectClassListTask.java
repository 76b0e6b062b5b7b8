/*
 * Asks the server for the subjects a teacher teaches and, for each subject, the classes it covers.
 * It returns them as a list of ClazzSubject, each holding its Clazz entries. The teacher's two
 * role flags from the logged-in user are sent along with the account id. The Result carries a
 * failure message for an empty reply, a failure declared by the server, malformed JSON or any
 * other exception.
 */
package net.quatenex.szxy.android.b.message;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.clazz.ClazzSubject;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 老师的科目及对应班级列表
 */
public class SubjectClassListTask extends NetworkRequestTask {

    public SubjectClassListTask(Context context, boolean cancel) {
        super(context, cancel);
    }

    @Override
    protected Result doRequest(KeyValuePair... params) {
        LoginedUser user = (LoginedUser) params[0].getValue();
        Map<String, String> parameterMap = new HashMap<String, String>();
        parameterMap.put("accountId", user.getAccountId());
        // Both role flags are sent as the text "true" or "false" through String.valueOf.
        parameterMap.put("isClassChargeTeacherStr", String.valueOf(user.isClassChargeTeacher()));
        parameterMap.put("isCourseChargeTeacherStr", String.valueOf(user.isCourseChargeTeacher()));

        Result result;
        // The outer catch covers the HTTP call and any exception other than JSONException, turning
        // it into a generic request-error Result instead of letting the task throw.
        try {
            String responseJson = HttpUtil.post(user.getWebsiteConfig().getBaseUrl() + "/message/getSubjectClassList2.htm", parameterMap, user.getAccountId());
            if (StringUtils.isEmpty(responseJson)) {
                result = new Result(false, "连接服务器失败");
            } else {

                JSONObject json;
                try {
                    json = new JSONObject(responseJson);
                    // Only "1" is success. Any other value returns the server's own message, which
                    // must itself be present or parsing fails.
                    if ("1".equals(json.getString("success"))) {//成功

                        List<ClazzSubject> subjectList = new ArrayList<ClazzSubject>();

                        JSONArray objects = json.getJSONArray("objectList");
                        for (int i = 0; i < objects.length(); i++) {
                            JSONObject object = objects.getJSONObject(i);
                            ClazzSubject clazzSubj = new ClazzSubject();
                            clazzSubj.setSubjectId(object.getString("subjectId"));
                            clazzSubj.setSubjectName(object.getString("subjectName"));

                            // Each subject must carry an objectClassList array, even an empty one.
                            // A subject with an empty array gets an empty class list.
                            JSONArray classes = object.getJSONArray("objectClassList");
                            List<Clazz> clazzes = new ArrayList<Clazz>();
                            for (int j = 0; j < classes.length(); j++) {
                                JSONObject clazz = classes.getJSONObject(j);
                                Clazz clz = new Clazz();
                                clz.setClassId(clazz.getString("classId"));
                                clz.setClassName(clazz.getString("className"));
                                clazzes.add(clz);
                            }
                            clazzSubj.setClazzList(clazzes);
                            subjectList.add(clazzSubj);
                        }

                        // The payload is a List<ClazzSubject> in the order the server listed the
                        // subjects.
                        result = new Result(true, null, subjectList);
                    } else {//失败
                        result = new Result(false, json.getString("message"));
                    }
                } catch (JSONException e) {
                    // The inner catch runs first, so malformed JSON is logged and reported with
                    // its own fixed message and never reaches the outer catch.
                    LogUtils.error("sxzy", e.getMessage());
                    result = new Result(false, "服务器返回数据错误");
                }

            }
        } catch (Exception e) {
            result = new Result(false, "请求异常");
        }
        return result;
    }


}
