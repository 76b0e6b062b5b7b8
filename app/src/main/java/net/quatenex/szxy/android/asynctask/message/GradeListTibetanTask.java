/*
 * Loads grades, each with its classes nested inside, from the getTibetanGradeList endpoint as a
 * background task. doHttpRequest posts the account id and both head-teacher flags, then turns each
 * entry of objectGradeList into a ClazzGrade whose clazzList is built from that entry's own
 * objectClassList. The outcome is a Result: success true with the grade list, or success false
 * with a message for an empty reply, a success flag other than "1", unparsable JSON or any other
 * exception.
 */
package net.quatenex.szxy.android.asynctask.message;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.clazz.ClazzGrade;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradeListTibetanTask extends AbstractTask<List<ClazzGrade>> {

	public GradeListTibetanTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Result<List<ClazzGrade>> doHttpRequest(Object... params) {
		
		// params[0] must be a LoginedUser; because the cast is outside the try, a wrong type
		// throws rather than producing a failure Result.
		LoginedUser loginedUser=(LoginedUser) params[0];
		HashMap<String, String> paramsMap = new HashMap<String, String>();
        // 需要提交服务器的参数
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("isGradeChargeTeacherStr", String.valueOf(loginedUser.isGradeChargeTeacher()));
        paramsMap.put("isClassChargeTeacherStr", String.valueOf(loginedUser.isClassChargeTeacher()));

        // Starts as null, but every branch below assigns it before the return, so a null is never
        // returned.
        Result<List<ClazzGrade>> result = null;

        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                    + "/message/getTibetanGradeList.htm", paramsMap, loginedUser.getAccountId());
            // A null or empty reply counts as a connection failure and skips parsing.
            if (StringUtils.isEmpty(ret)) {
                result = new Result<List<ClazzGrade>>(false, "连接服务器失败");
            }
            else {
                LogUtils.debug(ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    // Any success value other than "1" uses the server's message field as the
                    // failure text.
                    if ("1".equals(obj.getString("success"))) {
                        List<ClazzGrade> gradeList = new ArrayList<ClazzGrade>();
                        JSONArray objectGradeList = obj.getJSONArray("objectGradeList");
                        // Two nested loops keep the server's order: for example, a reply with two
                        // grades holding three and one classes yields two ClazzGrade objects whose
                        // clazzList sizes are 3 and 1.
                        for (int i = 0; i < objectGradeList.length(); i++) {
                            JSONObject objectGrade = objectGradeList.getJSONObject(i);
                            ClazzGrade grade = new ClazzGrade();
                            grade.setGradeId(objectGrade.getString("gradeId"));
                            grade.setGradeName(objectGrade.getString("gradeName"));
                            List<Clazz> classList = new ArrayList<Clazz>();
                            // Every grade entry needs an objectClassList array, even an empty one;
                            // if it is absent getJSONArray throws and the whole reply is reported
                            // as bad data, with no partial list returned.
                            JSONArray objectClassList = objectGrade.getJSONArray("objectClassList");
                            for (int j = 0; j < objectClassList.length(); j++) {
                                JSONObject objectClass = objectClassList.getJSONObject(j);
                                Clazz clazz = new Clazz();
                                clazz.setId(objectClass.getString("classId"));
                                clazz.setName(objectClass.getString("className"));
                                classList.add(clazz);
                            }
                            // The class list is attached only after all of a grade's classes are
                            // parsed.
                            grade.setClazzList(classList);
                            gradeList.add(grade);
                        }
                        result = new Result<List<ClazzGrade>>(true, null, gradeList);
                    }
                    else {
                        result = new Result<List<ClazzGrade>>(false, obj.getString("message"));
                    }
                }
                catch (JSONException e) {
                    LogUtils.error(e);
                    result = new Result<List<ClazzGrade>>(false, "服务器返回数据错误");
                }
            }
        }
        catch (Exception e) {
            result = new Result<List<ClazzGrade>>(false, "请求异常");
        }
        return result;
	}
}
