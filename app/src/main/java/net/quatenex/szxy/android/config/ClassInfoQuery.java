/*
 * Fetches class-related details for a logged-in user by posting the account id to the server URL
 * from the user's website config, then maps the JSON reply into a Result. Both queries follow the
 * same path. An empty reply becomes a connection failure. A success field other than "1" becomes a
 * failure carrying the server's message. A reply that cannot be parsed is logged and reported as a
 * server error.
 */
package net.quatenex.szxy.android.config;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在服务器端查询用户对应的班级相关信息
 */
public abstract class ClassInfoQuery {

	public static Result queryTeaGroupAndCourse(LoginedUser loginedUser) {
		Map<String, String> paraMap = new HashMap<String, String>();
		paraMap.put("accountId", loginedUser.getAccountId());
		// The account id goes both into the form parameters and in as the third argument of
		// HttpUtil.post.
		String jsonRetStr = HttpUtil.post(loginedUser.getWebsiteConfig().getServerUrl()+"/user/getTeaGroupAndCourseInfo.htm", paraMap, loginedUser.getAccountId());
		if (StringUtils.isEmpty(jsonRetStr)) {
			return new Result(false, "连接服务器失败");
		}

		try {
			JSONObject jsonObject = new JSONObject(jsonRetStr);
			// A reply without a success key makes getString throw JSONException, which lands in
			// the catch below rather than counting as a failure message.
			if (!"1".equals(jsonObject.getString("success"))) {
				return new Result(false, jsonObject.getString("message"));
			} else {
				Map<String, Object> dataMap = new HashMap<String, Object>();
				// Both keys are optional here: a missing one is stored as an empty string instead
				// of failing the whole query.
				dataMap.put("groupsStr", jsonObject.has("groupsStr")?jsonObject.getString("groupsStr"):"");
				dataMap.put("subjectsStr", jsonObject.has("subjectsStr")?jsonObject.getString("subjectsStr"):"");
				return new Result(true, null, dataMap);
			}
		} catch (JSONException e) {
			LogUtils.error("sxzy", e.getMessage());
			return new Result(false, "服务器返回错误");
		}
	}

	public static Result queryParStuClassTeaInfo(LoginedUser loginedUser) {
		Map<String, String> parametes = new HashMap<String, String>();
		parametes.put("accountId", loginedUser.getAccountId());
		String jsonRetStr = HttpUtil.post(loginedUser.getWebsiteConfig().getServerUrl()+"/user/getParStuClassTeaInfo.htm", parametes, loginedUser.getAccountId());
		if (StringUtils.isEmpty(jsonRetStr)) {
			return new Result(false, "连接服务器失败");
		}

		try {
			JSONObject jsonObject = new JSONObject(jsonRetStr);
			if (!"1".equals(jsonObject.getString("success"))) {
				return new Result(false, jsonObject.getString("message"));
			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				// Unlike the group query, all four keys are required; any missing one throws and
				// the whole result becomes the server-error failure.
				map.put("childName", jsonObject.getString("childName"));
				map.put("classGradeStr", jsonObject.getString("classGradeStr"));
				map.put("classStr", jsonObject.getString("classStr"));
				map.put("teacherCourseTeaStr", jsonObject.getString("teacherCourseTeaStr"));
				return new Result(true, null, map);
			}
		} catch (JSONException e) {
			LogUtils.error("sxzy", e.getMessage());
			return new Result(false, "服务器返回错误");
		}
	}
}
