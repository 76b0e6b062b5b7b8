/*
 * Logs in with username and password against the server in the LoginUser's website config and
 * builds a LoginedUser from each entry of the reply's users array. The request carries
 * SecurityUtils.encodeByMD5 of username plus password and a Base64 copy of the username. Missing
 * keys fall back to defaults through the two private helpers or inline has() checks. The gap
 * between server and device clocks is also cached in MemoryCacheUtils. A JSONException outside the
 * helpers, even from one bad typed field in one user, discards the whole list and fails the login.
 */
package net.quatenex.szxy.android.asynctask.login;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.android.entity.user.LoginUser;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.enums.UserType;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.HttpUtils;
import com.selmelia.base.wpcf.util.SecurityUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends MAbstractTask0 {

    public LoginTask(Context context) {
        super(context);
    }

    @Override
	protected Result onHttpRequest(Params... params) {
        Result result;

        // params[0] must wrap a LoginUser. A null username throws at the Base64 step, because
        // getBytes is called on it.
        LoginUser loginUser = (LoginUser) params[0].getObject();
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("fromAndroid", "true");
        // Username and password are joined with no separator before encoding, and the password is
        // not put in the map by itself.
        paramsMap.put("auth", SecurityUtils.encodeByMD5(loginUser.getUsername() + loginUser.getPassword()));
        paramsMap.put("isEncode", "true");
        // Base64.DEFAULT wraps long output and ends with a newline, so the username field sent
        // carries that trailing line break.
        String username = Base64.encodeToString(loginUser.getUsername().getBytes(), Base64.DEFAULT);
        paramsMap.put("username", username);

        String ret = HttpUtils.requestURLPost(loginUser.getWebsiteConfig().getEtohUrl() + "/api/loginV5.htm", paramsMap, null);

        if (StringUtils.isEmpty(ret)) {
            result = new Result(false, "连接服务器失败");
        } else {
            Log.d("sxzy", ret);
            try {
                JSONObject retObj = new JSONObject(ret);
                String success = retObj.getString("success");

                if (!"1".equals(success)) {
                    result = new Result(false, retObj.getString("message"));
                } else {
                    List<LoginedUser> loginedUserList = new ArrayList<LoginedUser>();
                    // An empty users array still succeeds with an empty list. A missing users key
                    // throws and fails the login.
                    JSONArray userArray = retObj.getJSONArray("users");
                    for (int i = 0; i < userArray.length(); i++) {
                        JSONObject obj = userArray.getJSONObject(i);
                        LoginedUser loginedUser = new LoginedUser();
                        // String and boolean fields go through the helpers, which default to ""
                        // and false. The inline getInt fields are guarded by has(), but they still
                        // throw on a non-numeric value.
                        loginedUser.setUserId(getStringObjValue(obj, "id"));
                        loginedUser.setUsername(getStringObjValue(obj, "username"));
                        loginedUser.setAccountId(getStringObjValue(obj, "accountId"));
                        // The reply has no password, so it is copied from the input, as the
                        // website config is below.
                        loginedUser.setPassword(loginUser.getPassword());
                        // A missing ownerType is passed to UserType.fromValue as -1. Other inline
                        // defaults are realRegionId 140100, score 0, section 99 and gradeNum "1".
                        loginedUser.setUserType(UserType.fromValue(obj.has("ownerType") ? obj.getInt("ownerType") : -1));
                        loginedUser.setSchoolId(getStringObjValue(obj, "schoolId"));
                        loginedUser.setHeadIcon(getStringObjValue(obj, "headIcon"));
                        loginedUser.setPassword(loginUser.getPassword());
                        loginedUser.setRegionId(obj.has("realRegionId") ? obj.getString("realRegionId") : "140100");
                        loginedUser.setWebsiteConfig(loginUser.getWebsiteConfig());
                        loginedUser.setPhone(getStringObjValue(obj, "phone"));
                        loginedUser.setAllowReplySms(getBooleanObjValue(obj, "isAllowReplySms"));
                        loginedUser.setScore(obj.has("score") ? obj.getInt("score") : 0);
                        loginedUser.setName(getStringObjValue(obj, "name"));
                        loginedUser.setSchoolName(getStringObjValue(obj, "schoolName"));
                        loginedUser.setFileUrlPrefix(getStringObjValue(obj, "fileUrlPrefix"));
                        loginedUser.setSchoolAdmin(getBooleanObjValue(obj, "isSchoolAdmin"));
                        loginedUser.setSection(obj.has("section") ? obj.getInt("section") : 99);
                        loginedUser.setAllowReplySms(getBooleanObjValue(obj, "isAllowReplySms"));
                        loginedUser.setClassId(getStringObjValue(obj, "classId"));
                        loginedUser.setGradeId(getStringObjValue(obj, "gradeId"));
                        loginedUser.setClassName(getStringObjValue(obj, "className"));
                        loginedUser.setGradeNum(obj.has("gradeNum") ? obj.getString("gradeNum") : "1");
                        loginedUser.setHejyId(getStringObjValue(obj, "hejyId"));
                        loginedUser.setRelation(getStringObjValue(obj, "relation"));
                        loginedUser.setStudentName(getStringObjValue(obj, "studentName"));
                        loginedUser.setGradeChargeTeacher(getBooleanObjValue(obj, "isGradeChargeTeacher"));
                        loginedUser.setClassChargeTeacher(getBooleanObjValue(obj, "isClassChargeTeacher"));
                        loginedUser.setCourseChargeTeacher(getBooleanObjValue(obj, "isCourseChargeTeacher"));
                        loginedUser.setNormalTeacher(getBooleanObjValue(obj, "isNormalTeacher"));
                        loginedUserList.add(loginedUser);
                    }
                    // 设置时间差
                    MemoryCacheUtils.put2("time.difference", Long.valueOf(retObj.has("currentServerTime") ? retObj.getLong("currentServerTime") : new Date().getTime())-new Date().getTime());
                    // The value cached just above is server time minus device time, in
                    // milliseconds if the server reports epoch milliseconds. For example, a server
                    // reading T+5000 against a device at T stores 5000. Without currentServerTime,
                    // both sides are device time and the result is about 0.
                    result = new Result(true, null, loginedUserList);
                }
            } catch (JSONException e) {
                Log.e("sxzy", "", e);
                result = new Result(false, "服务器返回数据错误");
            }
        }

        return result;
    }

    /**
     * Returns the key's value as a string, or "" when the key is absent. A conversion error is
     * printed and also gives "", so a bad string field never fails the parse.
     */
    private String getStringObjValue(JSONObject obj, String column) {
        String value = "";
        try {
            value = obj.has(column) ? obj.getString(column) : "";
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }

    /**
     * Returns the key as a boolean, or false when it is absent. Android's org.json accepts
     * true/false and their string forms. Any other value is printed as an error and gives false.
     */
    private boolean getBooleanObjValue(JSONObject obj, String column) {
        boolean value = false;
        try {
            value = obj.has(column) ? obj.getBoolean(column) : false;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return value;
    }
}
