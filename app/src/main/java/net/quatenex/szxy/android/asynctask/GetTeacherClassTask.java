/*
 * Loads the classes linked to an account and returns them as Clazz objects inside a Result.
 * onHttpRequest takes the logged-in user from the first Params and posts its account id to the
 * getClassesByTeacherID endpoint. It maps each element of objectList to a Clazz with its id, name
 * and teacher id set. A connection failure, a server refusal and malformed JSON each give a failed
 * Result with a different message.
 */
package net.quatenex.szxy.android.asynctask;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.clazz.Clazz;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取老师班级列表异步请求类
 */
public class GetTeacherClassTask extends MAbstractTask0 {

    public GetTeacherClassTask(Context context, boolean isShowProgressDialog) {
        super(context, isShowProgressDialog);
    }

    @Override
    protected Result onHttpRequest(Params... params) {
        LoginedUser user = (LoginedUser) params[0].getObject();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", user.getAccountId());

        String ret = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl()
                + "/clazz/getClassesByTeacherID.htm", paramsMap, user.getAccountId());

        Result result = null;
        // A null or empty reply is treated as a connection failure before any parsing.
        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            LogUtils.debug(ret);
            try {
                JSONObject retObj = new JSONObject(ret);
                // Only the string "1" counts as success. Otherwise the server's message is
                // returned, and a missing message key lands in the JSONException branch.
                if ("1".equals(retObj.getString("success"))) {
                    List<Clazz> clazzList = new ArrayList<Clazz>();

                    // objectList is required on success. If it is absent, getJSONArray throws and
                    // the whole call reports a server error. An empty array gives a successful
                    // empty list.
                    JSONArray classObjs = retObj.getJSONArray("objectList");
                    int n = classObjs.length();
                    for (int i = 0; i < n; i++) {
                        JSONObject objectClass = classObjs.getJSONObject(i);
                        Clazz clazz = new Clazz();
                        // The server's classId and className keys map to the Clazz id and name. A
                        // missing key in any element aborts the whole list.
                        clazz.setId(objectClass.getString("classId"));
                        clazz.setName(objectClass.getString("className"));
                        clazz.setTeacherId(objectClass.getString("teacherId"));
                        clazzList.add(clazz);
                    }

                    result = new Result(true, null, clazzList);
                } else {
                    result = new Result(false, retObj.getString("message"));
                }
            } catch (JSONException e) {
                LogUtils.error("", e);
                result = new Result(false, "服务器返回错误");
            }
        }
        return result;
    }

}
