/*
 * Logs in with a username and password against the site in the given LoginUser's config and turns
 * the JSON reply into LoginedUser records. doRequest posts the form through HttpUtil.request and
 * maps each element of the reply's users array to one LoginedUser. Network and JSON errors end in
 * a failed Result with a message. A successful login also stores the server-to-device clock offset
 * in MemoryCacheUtils.
 */
package net.quatenex.szxy.android.login;

import android.content.Context;
import android.util.Base64;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginUser;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.UserType;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.SignUtils2;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录获取用户信息
 */
public class LoginAppTask extends NetworkRequestTask {
	public LoginAppTask(Context context) {
		super(context);
	}

	@Override
	protected Result doRequest(KeyValuePair... params) {

		// Precondition: params has at least one entry and its value is a LoginUser; otherwise this
		// line throws before any request is made.
		LoginUser loginUser = (LoginUser) params[0].getValue();

		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("fromAndroid", "true");
		// The password is sent only inside this digest of username followed by password; for
		// example, user a with password b is hashed as the string ab.
		paramMap.put("auth", SignUtils2.md5Hex(loginUser.getUsername() + loginUser.getPassword()));
		paramMap.put("isEncode", "true");
		// The username goes out Base64-encoded from its default-charset bytes, and isEncode=true
		// travels with it.
		paramMap.put("username", Base64.encodeToString(loginUser.getUsername().getBytes(), Base64.DEFAULT));

		String url = loginUser.getWebsiteConfig().getUrl() + "/api/loginApp.htm";
		String result = HttpUtil.request(url, paramMap, (String) null);

		if (StringUtils.isEmpty(result)) {
			return new Result(false, "连接服务器失败");
		} else {
			LogUtils.debug("sxzy", result);

			try {
				JSONObject jsonObject = new JSONObject(result);
				// A missing success key throws JSONException and ends in the catch below. Any
				// value other than the string 1 is a rejected login, and the server's message is
				// returned.
				String success = jsonObject.getString("success");
				if (!"1".equals(success)) {
					return new Result(false, jsonObject.getString("message"));
				} else {
					List<LoginedUser> users = new ArrayList<LoginedUser>();

					// Only the presence of check and timestamp is tested, never their values.
					// Without both, even a successful reply yields a check failure and no users.
					if (jsonObject.has("check") && jsonObject.has("timestamp")) {
						JSONArray jsonArray = jsonObject.getJSONArray("users");

						Long timestamp = jsonObject.has("timestamp") ? jsonObject.getLong("timestamp") : new Date()
								.getTime();
						String prefix = getStringOrEmpty(jsonObject, "prefix");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jobj = jsonArray.getJSONObject(i);
							LoginedUser loginedUser = new LoginedUser();
							loginedUser.setUserId(getStringOrEmpty(jobj, "id"));
							loginedUser.setUsername(getStringOrEmpty(jobj, "username"));
							loginedUser.setAccountId(getStringOrEmpty(jobj, "accountId"));
							loginedUser.setPassword(loginUser.getPassword());
							// ownerType is read with getInt, so a non-numeric value fails the
							// whole login, unlike the string and boolean fields, which fall back
							// to defaults. A missing key goes through UserType.fromValue(-1).
							loginedUser.setUserType(UserType.fromValue(jobj.has("ownerType") ? jobj.getInt("ownerType") : -1));
							loginedUser.setSchoolId(getStringOrEmpty(jobj, "schoolId"));

							// Example: prefix P and headIcon /a.png give P/headIcon/a.png. With no
							// prefix the result is /headIcon/a.png, and with no headIcon key it is
							// empty.
							loginedUser
									.setHeadIcon(jobj.has("headIcon") ? (prefix + "/headIcon" + jobj.getString("headIcon")) : "");
							loginedUser.setPassword(loginUser.getPassword());

							// Absent keys read this way take fixed defaults: region 140100, grade
							// number 1, relation 97, school section 1 and logined user type 1.
							loginedUser.setRegionId(jobj.has("realRegionId") ? jobj.getString("realRegionId") : "140100");
							loginedUser.setWebsiteConfig(loginUser.getWebsiteConfig());
							loginedUser.setPhone(getStringOrEmpty(jobj, "phone"));// 手机号码
							loginedUser.setAllowReplySms(getBooleanOrFalse(jobj, "isAllowReplySms"));
							loginedUser.setName(getStringOrEmpty(jobj, "name"));// 姓名
							loginedUser.setSchoolName(getStringOrEmpty(jobj, "schoolName"));
							loginedUser.setFileUrlPrefix(prefix);
							loginedUser.setSchoolAdmin(getBooleanOrFalse(jobj, "isSchoolAdmin"));
							loginedUser.setAllowReplySms(getBooleanOrFalse(jobj, "isAllowReplySms"));
							loginedUser.setClassId(getStringOrEmpty(jobj, "classId"));// 班级id
							loginedUser.setGradeId(getStringOrEmpty(jobj, "gradeId"));
							loginedUser.setClassName(getStringOrEmpty(jobj, "className"));// 班级名称
							loginedUser.setGradeNum(jobj.has("gradeNum") ? jobj.getString("gradeNum") : "1");
							loginedUser.setHejyId(getStringOrEmpty(jobj, "hejyId"));
							loginedUser.setRelation(jobj.has("relation") ? jobj.getString("relation") : "97");
							loginedUser.setStudentName(getStringOrEmpty(jobj, "studentName"));
							loginedUser.setGradeChargeTeacher(getBooleanOrFalse(jobj, "isGradeChargeTeacher"));
							loginedUser.setClassChargeTeacher(getBooleanOrFalse(jobj, "isClassChargeTeacher"));
							loginedUser.setCourseChargeTeacher(getBooleanOrFalse(jobj, "isCourseChargeTeacher"));
							loginedUser.setNormalTeacher(getBooleanOrFalse(jobj, "isNormalTeacher"));
							loginedUser.setOwnerId(getStringOrEmpty(jobj, "ownerId"));
							loginedUser.setChargeClassId(getStringOrEmpty(jobj, "chargeClassId"));
							loginedUser.setZkRegisterShoolUser(getBooleanOrFalse(jobj, "isZkUser"));
							loginedUser.setSchoolSection(jobj.has("ss") ? jobj.getInt("ss") : 1);
							loginedUser.setLoginedUserType(jobj.has("userType") ? jobj.getInt("userType") : 1);
							loginedUser.setService(getStringOrEmpty(jobj, "service"));
							loginedUser.setHjyUser(getBooleanOrFalse(jobj, "isHjyUser"));
							loginedUser.setEasyPwd(getBooleanOrFalse(jobj, "isEasyPwd"));
							loginedUser.setFaceRecognitionUser(getBooleanOrFalse(jobj, "isFaceRecognitionUser"));
							loginedUser.setAuditor(getBooleanOrFalse(jobj, "isAuditor"));
							loginedUser.setClassInviteEnabled(getBooleanOrFalse(jobj, "isClassInviteEnabled"));
							loginedUser.setInviteGroupEnabled(getBooleanOrFalse(jobj, "isInviteGroupEnabled"));
							loginedUser.setInviteGroupId(getStringOrEmpty(jobj, "inviteGroupId"));
							loginedUser.setWeixinGroupEnabled(getBooleanOrFalse(jobj, "isWeixinGroupEnabled"));
							// A TEACHER with userType 1 is forced to be an Hjy user. Then every
							// Hjy user gets type 1, other users keep type 2, and any other type
							// becomes 3. Example: a non-teacher with userType absent (so 1) and
							// isHjyUser false ends with type 3.
							if (UserType.TEACHER == loginedUser.getUserType() && 1 == loginedUser.getLoginedUserType()) {
								loginedUser.setHjyUser(true);
							}

							if (loginedUser.isHjyUser()) {
								loginedUser.setLoginedUserType(1);
							} else if (2 != loginedUser.getLoginedUserType()) {
								loginedUser.setLoginedUserType(3);
							}

							users.add(loginedUser);
						}

						// The offset is the server timestamp minus the device's current
						// milliseconds, positive when the server is ahead; server 1500 and device
						// 1000 store 500.
						MemoryCacheUtils.put2("time.difference", timestamp - new Date().getTime());

						return new Result(true, null, users);
					} else {
						return new Result(false, "校验参数失败，请重试");
					}
				}
			} catch (JSONException ex) {
				// A JSONException inside the loop discards every user already parsed and fails the
				// login.
				LogUtils.error("sxzy", ex.getMessage());
				return new Result(false, "服务器返回数据错误");
			}
		}
	}

	/**
	 * Returns the key's value as a string, or an empty string when the key is absent or the read
	 * throws; the exception is only printed.
	 */
	private String getStringOrEmpty(JSONObject json, String key) {
		String value = "";
		try {
			if (json.has(key)) {
				value = json.getString(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Returns the key's value as a boolean, or false when the key is absent or the value cannot be
	 * read as one.
	 */
	private boolean getBooleanOrFalse(JSONObject json, String key) {
		boolean value = false;
		try {
			if (json.has(key)) {
				value = json.getBoolean(key);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}
}
