/*
 * Static calls to user endpoints under the user's configured etoh URL. Each one posts a form with
 * the account id, parses the JSON reply and treats a success field equal to "1" as success.
 * getUserPasswordByAccountId returns a decoded string or "" on any failure; the others return a
 * Result that holds either a failure message or the data: a map of strings, or an Account.
 */
package net.quatenex.szxy.android.model;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.user.Account;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.util.HttpUtils;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.SignUtils2;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static methods and is never instantiated.
 */
public abstract class UserHttpModel {
	
	/**
	 * 获取用户密码
	 */
	public static String getUserPasswordByAccountId(LoginedUser user) {
		String accountId = user.getAccountId();
		// An empty account id returns "" without any request.
		if (Validators.isEmpty(accountId)) {
			return  "";
		}
		Map<String, String> param = new HashMap<String, String>();
		param.put("accountId", accountId);
		String res = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/user/getPasswordByAccountId.htm", param,
				accountId);
		try {
			JSONObject resultObject = new JSONObject(res);
			// get() keeps the raw JSON value, so the check passes only when success is the string
			// "1", not the number 1.
			Object success = resultObject.get("success");
			if("1".equals(success)) {
				String message = (String) resultObject.get("message");
				// The message field is decoded through SignUtils2 before it is returned.
				return SignUtils2.decodePayload(message);
			}
		} catch (Exception e) {
			LogUtils.error("解析Json出错");
		}
		return "";
	}

    /** 老师获取班级、科目  **/
    public static Result getTeaGroupAndCourseInfo(LoginedUser user) {

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", user.getAccountId());

        String ret = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/user/getTeaGroupAndCourseInfo.htm",
                paramsMap, user.getAccountId());
        // An empty response is reported as a failure to connect to the server.
        if (StringUtils.isEmpty(ret)) {
            return new Result(false, "连接服务器失败");
        }
        LogUtils.debug(ret);

        try {
            JSONObject obj = new JSONObject(ret);
            if ("1".equals(obj.getString("success"))) {
                HashMap<String, String> resultMap = new HashMap<String, String>();
                // A missing groupsStr or subjectsStr becomes "" rather than failing the call.
                resultMap.put("groupsStr", obj.has("groupsStr") ? obj.getString("groupsStr") : "");
                resultMap.put("subjectsStr", obj.has("subjectsStr") ? obj.getString("subjectsStr") : "");
                return new Result(true, null, resultMap);
            } else {
                return new Result(false, obj.getString("message"));
            }
        } catch (JSONException e) {
            LogUtils.error("", e);
        }
        return new Result(false, "服务器返回错误");
    }

    /** 获取孩子、班级、老师信息  **/
    public static Result getParStuClassTeaInfo(LoginedUser user) {

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", user.getAccountId());

        String ret = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/user/getParStuClassTeaInfo.htm",
                paramsMap, user.getAccountId());
        if (StringUtils.isEmpty(ret)) {
            return new Result(false, "连接服务器失败");
        }
        LogUtils.debug(ret);

        try {
            JSONObject obj = new JSONObject(ret);
            if ("1".equals(obj.getString("success"))) {
                HashMap<String, String> resultMap = new HashMap<String, String>();
                // getString throws when a field is missing, so any of these four absent turns the
                // whole call into the server-error result.
                resultMap.put("childName", obj.getString("childName"));
                resultMap.put("classGradeStr", obj.getString("classGradeStr"));
                resultMap.put("classStr", obj.getString("classStr"));
                resultMap.put("teacherCourseTeaStr", obj.getString("teacherCourseTeaStr"));
                return new Result(true, null, resultMap);
            } else {
                return new Result(false, obj.getString("message"));
            }
        } catch (JSONException e) {
            LogUtils.error("", e);
        }
        return new Result(false, "服务器返回错误");
    }

	/**
	 * 获取用户账户信息
	 * 
	 * **/
	public static Result getAccountByUserId(LoginedUser user) {
		
		String userId = user.getUserId();
		if (Validators.isEmpty(userId)) {
			return new Result(false, "传入的用户编号不能为空");
		}
		Map<String, String> paramsMap = new HashMap<String, String>();
		// The user id is sent as both accountId and userId, and is also the third argument of the
		// request.
		paramsMap.put("accountId", userId);
		paramsMap.put("userId", userId);
		String ret = HttpUtils.requestURLPost(user.getWebsiteConfig().getEtohUrl() + "/user/getAccountByUserId.htm", paramsMap,
				userId);
		if (StringUtils.isEmpty(ret)) {
			return new Result(false, "连接服务器失败");
		}

		try {
			JSONObject obj = new JSONObject(ret);
			// Any success value other than "1" returns the server's message; a missing message
			// throws and gives the generic error instead.
			if (!"1".equals(obj.getString("success"))) {
				return new Result(false, obj.getString("message"));
			}
			Account accountEntity = new Account();
			// The nested account object and every field read below must be present, or the call
			// ends in the generic error.
			JSONObject account = obj.getJSONObject("account");
			accountEntity.setUsername(account.getString("username"));
			accountEntity.setEmail(account.getString("email"));
			accountEntity.setHomepage(account.getString("homepage"));
			accountEntity.setMsn(account.getString("msn"));
			accountEntity.setNickname(account.getString("nickname"));
			accountEntity.setNumberId(account.getString("numberId"));
			accountEntity.setPhone(account.getString("phone"));
			accountEntity.setQq(account.getString("qq"));
			accountEntity.setRealName(account.getString("realName"));
			accountEntity.setSex(account.getInt("sex"));
			// The password is decoded through SignUtils2 before it is stored in the Account.
			accountEntity.setPassword(SignUtils2.decodePayload(account.getString("password")));
			return new Result(true, null, accountEntity);
		} catch (JSONException e) {
			LogUtils.error("", e);
		}
		return new Result(false, "服务器返回错误");
	}
		

	
}
