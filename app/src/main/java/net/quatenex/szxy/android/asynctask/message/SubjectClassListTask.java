/*
 * Loads the subjects a teacher may message about, each with its classes, from
 * getSubjectClassList2.htm under the logged-in account's etoh base URL. doHttpRequest sends the
 * account id and the account's two teacher-role flags, then parses objectList into ClazzSubject
 * objects. Each ClazzSubject holds the Clazz entries built from its objectClassList. A successful
 * reply yields the list as the Result's data, and any failure yields a message with no list.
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
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.clazz.ClazzSubject;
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
public class SubjectClassListTask extends AbstractTask<List<ClazzSubject>> {

    public SubjectClassListTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result<List<ClazzSubject>> doHttpRequest(Object... params) {
        LoginedUser loginedUser = (LoginedUser) params[0];

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", loginedUser.getAccountId());
        // Both role flags are read from LoginedUser and sent as "true" or "false" through
        // String.valueOf.
        paramsMap.put("isClassChargeTeacherStr", String.valueOf(loginedUser.isClassChargeTeacher()));
        paramsMap.put("isCourseChargeTeacherStr", String.valueOf(loginedUser.isCourseChargeTeacher()));

        Result<List<ClazzSubject>> result = null;
        try {
            String getSubjectClassListUrl = loginedUser.getWebsiteConfig().getEtohUrl()
                    + "/message/getSubjectClassList2.htm";
            String ret = HttpUtils.requestURLPost(getSubjectClassListUrl, paramsMap, loginedUser.getAccountId());

            if (StringUtils.isEmpty(ret)) {
                result = new Result<List<ClazzSubject>>(false, "连接服务器失败");
            } else {
                LogUtils.debug(ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    // Trace: objectList
                    // [{"subjectId":"s1","subjectName":"Math","objectClassList":[{"classId":"c1","className":"1A"}]}]
                    // builds one ClazzSubject s1/Math. Its clazz list holds a single Clazz with id
                    // c1 and name 1A. List order follows the server's array order.
                    if ("1".equals(obj.getString("success"))) {
                        List<ClazzSubject> subjectList = new ArrayList<ClazzSubject>();

                        JSONArray objectList = obj.getJSONArray("objectList");
                        for (int i = 0; i < objectList.length(); i++) {
                            JSONObject object = objectList.getJSONObject(i);
                            ClazzSubject subject = new ClazzSubject();
                            subject.setSubjectId(object.getString("subjectId"));
                            subject.setSubjectName(object.getString("subjectName"));

                            // Every subject entry must carry objectClassList and every class entry
                            // must carry classId and className. One missing key throws
                            // JSONException, which discards the whole list, so no partial result
                            // is returned.
                            JSONArray objectClassList = object.getJSONArray("objectClassList");
                            List<Clazz> classList = new ArrayList<Clazz>();
                            for (int j = 0; j < objectClassList.length(); j++) {
                                JSONObject object2 = objectClassList.getJSONObject(j);
                                Clazz clazz = new Clazz();
                                clazz.setId(object2.getString("classId"));
                                clazz.setName(object2.getString("className"));
                                classList.add(clazz);
                            }
                            subject.setClazzList(classList);
                            subjectList.add(subject);
                        }

                        // The message is null on success. An empty objectList still succeeds, with
                        // an empty list.
                        result = new Result<List<ClazzSubject>>(true, null, subjectList);
                    } else {
                        // When success is not "1", only the server's message is returned and no
                        // list is attached.
                        result = new Result<List<ClazzSubject>>(false, obj.getString("message"));
                    }
                } catch (JSONException e) {
                    LogUtils.error(e);
                    result = new Result<List<ClazzSubject>>(false, "服务器返回数据错误");
                }
            }
        } catch (Exception e) {
            result = new Result<List<ClazzSubject>>(false, "请求异常");
        }

        return result;
    }

}
