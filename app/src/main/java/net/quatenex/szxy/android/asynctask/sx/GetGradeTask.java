/*
 * Fetches the grades of one school and returns them as a list of ClazzGrade objects, each holding
 * an id and a name. The school id comes from the constructor and the base URL from the logged-in
 * user passed as the first call parameter. Replies are split into success, server-refusal and
 * malformed-data Results the same way as the other tasks.
 */
package net.quatenex.szxy.android.asynctask.sx;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.android.entity.clazz.ClazzGrade;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取年级任务
 * 
 */
public class GetGradeTask extends MAbstractTask0 {

    private String schoolId;

    public GetGradeTask(Context context, String schoolId) {
        super(context);
        this.schoolId = schoolId;
    }

    @Override
    protected Result onHttpRequest(Params... params) {
        Result result;
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("schoolId", schoolId);
        String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                + "/sx/getGradesBySchoolId.htm",
                paramsMap, "");

        // A null or empty reply gives the connection-failure Result.
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", ret);
            try {
                JSONObject retObj = new JSONObject(ret);
                if ("1".equals(retObj.getString("success"))) {
                    List<ClazzGrade> gradeList = new ArrayList<ClazzGrade>();
                    JSONArray objectList = retObj.getJSONArray("grades");
                    // Entries keep server order. Every entry needs gradeId and gradeName, and a
                    // single missing key fails the whole reply as a data error.
                    for (int i = 0; i < objectList.length(); i++) {
                        JSONObject object = objectList.getJSONObject(i);
                        ClazzGrade grade = new ClazzGrade();
                        grade.setGradeId(object.getString("gradeId"));
                        grade.setGradeName(object.getString("gradeName"));
                        gradeList.add(grade);
                    }
                    result = new Result(true, null, gradeList);
                } else {
                    // On a refusal the message field is required. If it is missing, the
                    // JSONException path replaces it with the data-error message.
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
