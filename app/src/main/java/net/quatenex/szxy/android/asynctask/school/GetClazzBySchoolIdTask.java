/*
 * Fetches the classes of one school and returns them as a list of Clazz objects. The school id is
 * fixed at construction. The logged-in user, passed as the first call parameter, only supplies the
 * server base URL, and an empty string goes where other tasks pass the account id. A reply with
 * success "1" becomes a list, any other flag a failure with the server's message, and malformed
 * JSON a data-error failure.
 */
package net.quatenex.szxy.android.asynctask.school;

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

public class GetClazzBySchoolIdTask extends MAbstractTask0 {

    private String schoolId;

    public GetClazzBySchoolIdTask(Context context, String schoolId) {
        super(context);
        this.schoolId = schoolId;
    }

    @Override
    protected Result onHttpRequest(Params... params) {
        Result result;
        // params[0] must hold a LoginedUser. A missing or different parameter throws here rather
        // than returning a failed Result.
        LoginedUser loginedUser = (LoginedUser) params[0].getObject();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("schoolId", schoolId);
        String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
                + "/sx/getClazzBySchoolId.htm", paramsMap, "");

        // A null reply and an empty reply both count as a connection failure, and nothing is
        // logged in that case.
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", ret);
            try {
                JSONObject retObj = new JSONObject(ret);
                if ("1".equals(retObj.getString("success"))) {
                    List<Clazz> clazzList = new ArrayList<Clazz>();
                    JSONArray objectList = retObj.getJSONArray("clazzArray");
                    // Each entry must carry classId, classCode and className. One missing key
                    // throws JSONException and turns the whole result into a data error rather
                    // than a partial list. An empty clazzArray yields a successful empty list.
                    for (int i = 0; i < objectList.length(); i++) {
                        JSONObject object = objectList.getJSONObject(i);
                        Clazz clazz = new Clazz();
                        clazz.setId(object.getString("classId"));
                        clazz.setCode(object.getString("classCode"));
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
