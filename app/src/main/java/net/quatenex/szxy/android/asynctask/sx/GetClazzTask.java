/*
 * Fetches the classes of one grade within a school and returns them as a Clazz list. School and
 * grade ids are fixed at construction and posted together. The logged-in user from the first call
 * parameter only supplies the base URL, and an empty string is passed as the third request
 * argument. Parsing mirrors the school-wide class task except that no class code is read.
 */
package net.quatenex.szxy.android.asynctask.sx;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取班级任务
 * 
 */
public class GetClazzTask extends MAbstractTask0 {

    private String schoolId;

    private String gradeId;

    public GetClazzTask(Context context, String schoolId, String gradeId) {
        super(context);
        this.schoolId = schoolId;
        this.gradeId = gradeId;
    }

    @Override
    protected Result onHttpRequest(Params... params) {
        Result result;
        // params[0] must hold a LoginedUser. A missing or different parameter throws here instead
        // of yielding a failed Result.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("schoolId", schoolId);
        paramsMap.put("gradeId", gradeId);
        String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl() + "/sx/getClazzByGradeId.htm",
                paramsMap, "");

        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", ret);
            try {
                JSONObject retObj = new JSONObject(ret);
                if ("1".equals(retObj.getString("success"))) {
                    List<Clazz> clazzList = new ArrayList<Clazz>();
                    JSONArray objectList = retObj.getJSONArray("clazzArray");
                    // Only classId and className are required per entry, so these Clazz objects
                    // leave their code unset. Any missing key discards the whole list as a data
                    // error, and an empty clazzArray gives a successful empty list.
                    for (int i = 0; i < objectList.length(); i++) {
                        JSONObject object = objectList.getJSONObject(i);
                        Clazz clazz = new Clazz();
                        clazz.setId(object.getString("classId"));
                        clazz.setName(object.getString("className"));
                        clazzList.add(clazz);
                    }
                    result = new Result(true, null, clazzList);
                } else {
                    result = new Result(false, retObj.getString("message"));
                }
            } catch (JSONException e) {
                Log.e("sxzy", "", e);
                result = new Result(false, "服务器返回数据错误");
            }
        }

        return result;
    }

}
