/*
 * Fetches the grades the logged-in user may message, each with its own classes, from the school
 * server. doHttpRequest posts the account id and two teacher-role flags to a separate grade-list
 * endpoint under the user's configured base URL. It turns the nested JSON into ClazzGrade objects,
 * each holding its Clazz list. An empty reply, a server-reported failure, malformed JSON and any
 * other exception each end in a failed Result with a message.
 */
package net.quatenex.szxy.android.asynctask.message;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.clazz.ClazzGrade;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradeListTask2 extends AbstractTask<List<ClazzGrade>> {

    public GradeListTask2(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<List<ClazzGrade>> doHttpRequest(Object... params) {
        // params[0] must be the LoginedUser; the cast runs outside the try, so a wrong or missing
        // argument is thrown rather than reported as a failed Result.
        LoginedUser loginedUser = (LoginedUser) params[0];

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("isGradeChargeTeacherStr", String.valueOf(loginedUser.isGradeChargeTeacher()));
        // Only the two teacher-role flags are sent here; no school-admin flag.
        paramsMap.put("isClassChargeTeacherStr", String.valueOf(loginedUser.isClassChargeTeacher()));

        Result<List<ClazzGrade>> result;
        try {
            // This task differs from GradeListTask only in this endpoint and in the flags sent;
            // the parsing below is the same.
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/message/getGradeList3.htm", paramsMap, loginedUser.getAccountId());

            if (StringUtils.isEmpty(ret)) {
                result = new Result<List<ClazzGrade>>(false, "连接服务器失败");
            } else {
                LogUtils.debug(ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    // Only the string "1" means success; otherwise the server's message becomes
                    // the failure text.
                    if ("1".equals(obj.getString("success"))) {

                        List<ClazzGrade> gradeList = new ArrayList<ClazzGrade>();
                        JSONArray objectGradeList = obj.getJSONArray("objectGradeList");
                        // Grades keep server order and their own classes: grades X with 1 class
                        // and Y with 4 give two ClazzGrade entries with lists of size 1 and 4.
                        for (int i = 0; i < objectGradeList.length(); i++) {
                            JSONObject objectGrade = objectGradeList.getJSONObject(i);
                            ClazzGrade grade = new ClazzGrade();
                            grade.setGradeId(objectGrade.getString("gradeId"));
                            grade.setGradeName(objectGrade.getString("gradeName"));

                            List<Clazz> classList = new ArrayList<Clazz>();
                            // A grade without objectClassList, or a class without classId or
                            // className, throws JSONException and turns the whole reply into the
                            // data-error result.
                            JSONArray objectClassList = objectGrade.getJSONArray("objectClassList");
                            for (int j = 0; j < objectClassList.length(); j++) {
                                JSONObject objectClass = objectClassList.getJSONObject(j);
                                Clazz clazz = new Clazz();
                                clazz.setId(objectClass.getString("classId"));
                                clazz.setName(objectClass.getString("className"));
                                classList.add(clazz);
                            }
                            grade.setClazzList(classList);

                            gradeList.add(grade);
                        }

                        result = new Result<List<ClazzGrade>>(true, null, gradeList);
                    } else {
                        // A failure reply with no "message" key throws here, so the data-error
                        // result is returned instead.
                        result = new Result<List<ClazzGrade>>(false, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error(e);
                    result = new Result<List<ClazzGrade>>(false, "服务器返回数据错误");
                }

            }
        } catch (Exception e) {
            // Any other exception inside the try, such as one from the HTTP call, becomes a
            // generic failure and is not logged.
            result = new Result<List<ClazzGrade>>(false, "请求异常");
        }

        return result;
    }

}
