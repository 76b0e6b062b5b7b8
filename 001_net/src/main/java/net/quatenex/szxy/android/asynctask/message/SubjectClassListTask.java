package net.quatenex.szxy.android.asynctask.message;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.AbstractTask;
import com.selmelia.andframe.bigapple.asynctask.helper.Result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.Clazz;
import net.quatenex.szxy.android.entity.LoginedUser;
import net.quatenex.szxy.android.entity.Subject;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发信息时，获取班级及科目列表 异步任务
 * 
 */
public class SubjectClassListTask extends AbstractTask<List<Subject>> {

    public SubjectClassListTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    /**
     * Only params[0], the LoginedUser, is read. The two role flags are sent as "true" or "false"
     * from the user object.
     */
    @Override
    protected Result<List<Subject>> doHttpRequest(Object... params) {
        LoginedUser loginedUser = (LoginedUser) params[0];

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        paramsMap.put("isClassChargeTeacherStr", String.valueOf(loginedUser.isClassChargeTeacher()));
        paramsMap.put("isCourseChargeTeacherStr", String.valueOf(loginedUser.isCourseChargeTeacher()));

        Result<List<Subject>> result = null;
        try {
            String getSubjectClassListUrl = loginedUser.getWebsiteConfig().getEtohUrl()
                    + "/message/getSubjectClassList2.htm";
            String ret = HttpUtils.requestURLPost(getSubjectClassListUrl, paramsMap, loginedUser.getAccountId());

            if (StringUtils.isEmpty(ret)) {
                result = new Result<List<Subject>>(false, "连接服务器失败");
            } else {
                LogUtils.debug(ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    // On success the data is read from "objectList" and no "message" is required.
                    // On failure only "message" is read.
                    if ("1".equals(obj.getString("success"))) {
                        List<Subject> subjectList = new ArrayList<Subject>();

                        JSONArray objectList = obj.getJSONArray("objectList");
                        // The list keeps the server's order of subjects and of classes within each
                        // subject. An empty array gives a successful empty list.
                        for (int i = 0; i < objectList.length(); i++) {
                            JSONObject object = objectList.getJSONObject(i);
                            Subject subject = new Subject();
                            // Any missing key in any subject or class throws JSONException. The
                            // whole list is then dropped, and no partial result is returned.
                            subject.setId(object.getString("subjectId"));
                            subject.setName(object.getString("subjectName"));

                            JSONArray objectClassList = object.getJSONArray("objectClassList");
                            List<Clazz> classList = new ArrayList<Clazz>();
                            for (int j = 0; j < objectClassList.length(); j++) {
                                JSONObject object2 = objectClassList.getJSONObject(j);
                                Clazz clazz = new Clazz();
                                clazz.setId(object2.getString("classId"));
                                clazz.setName(object2.getString("className"));
                                classList.add(clazz);
                            }
                            subject.setClassList(classList);
                            subjectList.add(subject);
                        }

                        // The success result carries a null message together with the data.
                        result = new Result<List<Subject>>(true, null, subjectList);
                    } else {
                        result = new Result<List<Subject>>(false, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error(e);
                    result = new Result<List<Subject>>(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            result = new Result<List<Subject>>(false, "请求异常");
        }

        return result;
    }

}
