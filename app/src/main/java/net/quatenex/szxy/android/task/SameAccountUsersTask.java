/*
 * Asks the server for every user that shares the logged-in user's account and rebuilds each one as
 * a LoginedUser. Most fields go through two helpers that turn a missing key into an empty string
 * or false, while a few take fixed defaults. Each new user takes its website configuration from
 * the current user. The list becomes the Result's data, and the first execute() argument must
 * carry the current LoginedUser.
 */
package net.quatenex.szxy.android.task;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.UserType;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.SignUtils2;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取同账号用户
 */
public class SameAccountUsersTask extends BaseRequestTask {

    public SameAccountUsersTask(Context ctx, boolean shouldRequest) {
        super(ctx, shouldRequest);
    }

    @Override
    protected Result request(KeyValuePair... keyValuePairs) {
        LoginedUser loginedUser = (LoginedUser) keyValuePairs[0].getValue();

        Map<String, String> params = new HashMap<String, String>();
        params.put("accountId", loginedUser.getAccountId());

        String url = loginedUser.getWebsiteConfig().getBaseUrl() + "/user/querySameAccountsByAccountId.htm";

        String responeStr = HttpUtil.post(url, params, loginedUser.getAccountId());
        if (StringUtils.isEmpty(responeStr)) {
            return new Result(false, "连接服务器失败");
        }

        try {
            JSONObject data = new JSONObject(responeStr);
            // Any "success" other than "1" fails with the server's message; a reply without
            // "success", without "message" on failure, or without "users" on success ends in the
            // JSON catch.
            if (!"1".equals(data.getString("success"))) {
                return new Result(false, data.getString("message"));
            }

            List<LoginedUser> sameAccountUsers = new ArrayList<LoginedUser>();

            JSONArray usersJsonArray = data.getJSONArray("users");
            // Users are added in the order the server lists them; an empty users array gives
            // success with an empty list.
            for (int i = 0, len = usersJsonArray.length(); i < len; i++) {
                JSONObject userJson = usersJsonArray.getJSONObject(i);

                LoginedUser loginedUser1 = new LoginedUser();

                loginedUser1.setUserId(getStringOrEmpty(userJson, "id"));
                loginedUser1.setUsername(getStringOrEmpty(userJson, "username"));
                loginedUser1.setAccountId(getStringOrEmpty(userJson, "accountId"));
                // userType falls back to -1 when absent; a value that is present but not numeric
                // throws and fails the whole request, and the later getInt reads behave the same
                // way.
                loginedUser1.setUserType(UserType.fromValue(userJson.has("userType") ? userJson.getInt("userType")
                        : -1));
                loginedUser1.setSchoolId(getStringOrEmpty(userJson, "schoolId"));
                loginedUser1.setHeadIcon(getStringOrEmpty(userJson, "headIcon"));

                // The password is set only when it is non-empty, after passing through
                // SignUtils2.decodePayload; otherwise the new user's password is not set here.
                String realPassword = userJson.has("password") ? userJson.getString("password") : "";
                if (!StringUtils.isEmpty(realPassword)) {
                    loginedUser1.setPassword(SignUtils2.decodePayload(realPassword));
                }
                // Absent keys here and below take fixed defaults rather than empty values, e.g.
                // region "140100", section 99, gradeNum "1", relation "97" and ss 1.
                loginedUser1.setRegionId(userJson.has("realRegionId") ? userJson.getString("realRegionId") : "140100");

                // Each returned user gets the current user's website configuration, and other
                // tasks build their request URL from its base URL.
                loginedUser1.setWebsiteConfig(loginedUser.getWebsiteConfig());

                loginedUser1.setPhone(getStringOrEmpty(userJson, "phone"));
                loginedUser1.setAllowReplySms(getBooleanOrFalse(userJson, "isAllowReplySms"));
                loginedUser1.setName(getStringOrEmpty(userJson, "name"));
                loginedUser1.setSchoolName(getStringOrEmpty(userJson, "schoolName"));
                loginedUser1.setFileUrlPrefix(getStringOrEmpty(userJson, "fileUrlPrefix"));
                loginedUser1.setSchoolAdmin(getBooleanOrFalse(userJson, "isSchoolAdmin"));
                loginedUser1.setSection(userJson.has("section") ? userJson.getInt("section") : 99);
                loginedUser1.setAllowReplySms(getBooleanOrFalse(userJson, "isAllowReplySms"));
                loginedUser1.setClassId(getStringOrEmpty(userJson, "classId"));
                loginedUser1.setGradeId(getStringOrEmpty(userJson, "gradeId"));
                loginedUser1.setClassName(getStringOrEmpty(userJson, "className"));
                loginedUser1.setGradeNum(userJson.has("gradeNum") ? userJson.getString("gradeNum")
                        : "1");
                loginedUser1.setRelation(userJson.has("relation") ? userJson.getString("relation")
                        : "97");
                loginedUser1.setStudentName(getStringOrEmpty(userJson, "studentName"));
                loginedUser1.setGradeChargeTeacher(getBooleanOrFalse(userJson, "isGradeChargeTeacher"));
                loginedUser1.setClassChargeTeacher(getBooleanOrFalse(userJson, "isClassChargeTeacher"));
                loginedUser1.setCourseChargeTeacher(getBooleanOrFalse(userJson, "isCourseChargeTeacher"));
                loginedUser1.setNormalTeacher(getBooleanOrFalse(userJson, "isNormalTeacher"));
                loginedUser1.setOwnerId(getStringOrEmpty(userJson, "ownerId"));
                loginedUser1.setChargeClassId(getStringOrEmpty(userJson, "chargeClassId"));

                // 其他数据
                loginedUser1.setZkRegisterShoolUser(getBooleanOrFalse(userJson, "isZkUser"));

                loginedUser1.setSchoolSection(userJson.has("ss") ? userJson.getInt("ss") : 1);
                // 开放用户为 2，否则为 1
                loginedUser1.setLoginedUserType(getBooleanOrFalse(userJson, "isOpenUser") ? 2 : 1);

                loginedUser1.setService(getStringOrEmpty(userJson, "service"));
                loginedUser1.setEasyPwd(getBooleanOrFalse(userJson, "isEasyPwd"));

                sameAccountUsers.add(loginedUser1);
            }

            return new Result(true, null, sameAccountUsers);
        } catch (JSONException e) {
            LogUtils.error("sxzy", e.getMessage());
            return new Result(false, "服务器返回错误");
        }
    }

    /**
     * Returns "" when the key is absent or reading it throws; the stack trace is printed and the
     * request is not failed, unlike the direct getString and getInt calls in request().
     */
    private String getStringOrEmpty(JSONObject userJson, String key) {
        String value = "";
        try {
            value = userJson.has(key) ? userJson.getString(key) : "";
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns false when the key is absent or its value cannot be read as a boolean, e.g. a
     * number; the error is printed and never propagated, so one bad flag cannot fail the whole
     * list.
     */
    private boolean getBooleanOrFalse(JSONObject userJson, String key) {
        boolean value = false;
        try {
            value = userJson.has(key) ? userJson.getBoolean(key) : false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }
}
