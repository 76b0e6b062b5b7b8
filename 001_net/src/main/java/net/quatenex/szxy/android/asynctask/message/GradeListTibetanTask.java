package net.quatenex.szxy.android.asynctask.message;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.quatenex.szxy.android.entity.Clazz;
import net.quatenex.szxy.android.entity.Grade;
import net.quatenex.szxy.android.entity.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradeListTibetanTask extends AbstractTask<List<Grade>> {

	public GradeListTibetanTask(Context context, boolean isShowProgressDialog) {
		super(context, isShowProgressDialog);
	}

	@Override
	protected Result<List<Grade>> doHttpRequest(Object... params) {
		
		LoginedUser loginedUser=(LoginedUser) params[0];
		HashMap<String, String> paramsMap = new HashMap<String, String>();
        // 需要提交服务器的参数
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("isGradeChargeTeacherStr", String.valueOf(loginedUser.isGradeChargeTeacher()));
        paramsMap.put("isClassChargeTeacherStr", String.valueOf(loginedUser.isClassChargeTeacher()));

        Result<List<Grade>> result = null;

        try {
            String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                    + "/message/getTibetanGradeList.htm", paramsMap, loginedUser.getAccountId());
            if (StringUtils.isEmpty(ret)) {
                result = new Result<List<Grade>>(false, "连接服务器失败");
            }
            else {
                LogUtils.debug(ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    if ("1".equals(obj.getString("success"))) {
                        List<Grade> gradeList = new ArrayList<Grade>();
                        JSONArray objectGradeList = obj.getJSONArray("objectGradeList");
                        for (int i = 0; i < objectGradeList.length(); i++) {
                            JSONObject objectGrade = objectGradeList.getJSONObject(i);
                            Grade grade = new Grade();
                            grade.setId(objectGrade.getString("gradeId"));
                            grade.setName(objectGrade.getString("gradeName"));
                            List<Clazz> classList = new ArrayList<Clazz>();
                            JSONArray objectClassList = objectGrade.getJSONArray("objectClassList");
                            for (int j = 0; j < objectClassList.length(); j++) {
                                JSONObject objectClass = objectClassList.getJSONObject(j);
                                Clazz clazz = new Clazz();
                                clazz.setId(objectClass.getString("classId"));
                                clazz.setName(objectClass.getString("className"));
                                classList.add(clazz);
                            }
                            grade.setClassList(classList);
                            gradeList.add(grade);
                        }
                        result = new Result<List<Grade>>(true, null, gradeList);
                    }
                    else {
                        result = new Result<List<Grade>>(false, obj.getString("message"));
                    }
                }
                catch (JSONException e) {
                    LogUtils.error(e);
                    result = new Result<List<Grade>>(false, "服务器返回数据错误");
                }
            }
        }
        catch (Exception e) {
            result = new Result<List<Grade>>(false, "请求异常");
        }
        return result;
	}
}
