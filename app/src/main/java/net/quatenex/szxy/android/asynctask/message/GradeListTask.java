/*
 * Fetches the grades the logged-in user may message, each with its own list of classes, from the
 * school server. doHttpRequest posts the account id plus grade-teacher, class-teacher and
 * school-admin flags to an endpoint under the user's configured base URL. It parses the nested
 * JSON into ClazzGrade objects that each hold their Clazz list. An empty reply, a server-reported
 * failure, malformed JSON and any other exception each become a failed Result carrying a message.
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

public class GradeListTask extends AbstractTask<List<ClazzGrade>> {

    public GradeListTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<List<ClazzGrade>> doHttpRequest(Object... params) {
        // params[0] must be the LoginedUser; the index and cast happen before the try, so a wrong
        // argument throws to the caller instead of producing a failed Result.
        LoginedUser loginedUser = (LoginedUser) params[0];

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("isGradeChargeTeacherStr", String.valueOf(loginedUser.isGradeChargeTeacher()));
        paramsMap.put("isClassChargeTeacherStr", String.valueOf(loginedUser.isClassChargeTeacher()));
        // Of the three grade lookups in this package, only this one also sends the school-admin
        // flag, as "true" or "false".
        paramsMap.put("isSchoolAdmin", String.valueOf(loginedUser.isSchoolAdmin()));
        
        Result<List<ClazzGrade>> result;
        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/message/getGradeList.htm", paramsMap, loginedUser.getAccountId());

            // Both a null reply and an empty string count as a failed connection.
            if (StringUtils.isEmpty(ret)) {
                result = new Result<List<ClazzGrade>>(false, "连接服务器失败");
            } else {
                LogUtils.debug(ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    // Success is only the exact string "1"; any other value returns the server's
                    // message as the failure text.
                    if ("1".equals(obj.getString("success"))) {

                        List<ClazzGrade> gradeList = new ArrayList<ClazzGrade>();
                        JSONArray objectGradeList = obj.getJSONArray("objectGradeList");
                        // The grouping is kept: a reply with grade A holding 2 classes and grade B
                        // holding none gives two ClazzGrade objects with class lists of size 2 and
                        // 0.
                        for (int i = 0; i < objectGradeList.length(); i++) {
                            JSONObject objectGrade = objectGradeList.getJSONObject(i);
                            ClazzGrade grade = new ClazzGrade();
                            grade.setGradeId(objectGrade.getString("gradeId"));
                            grade.setGradeName(objectGrade.getString("gradeName"));

                            List<Clazz> classList = new ArrayList<Clazz>();
                            // Every grade needs an objectClassList key, even an empty one; a
                            // missing key throws JSONException, drops all grades parsed so far and
                            // returns the data-error result.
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

                        // On success the message is null and the grade list is the payload.
                        result = new Result<List<ClazzGrade>>(true, null, gradeList);
                    } else {
                        result = new Result<List<ClazzGrade>>(false, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error(e);
                    result = new Result<List<ClazzGrade>>(false, "服务器返回数据错误");
                }

            }
        } catch (Exception e) {
            // Catches any other exception from inside the try, such as one thrown by
            // HttpUtils.requestURLPost, and returns a generic failure without logging it.
            result = new Result<List<ClazzGrade>>(false, "请求异常");
        }

        return result;
    }

}
