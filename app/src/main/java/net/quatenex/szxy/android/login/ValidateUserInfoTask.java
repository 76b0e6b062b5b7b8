/*
 * Sends the account id and a signed credential to the user's website, then merges the returned
 * profile into the LoginedUser passed in and saves it through LoginUserStore. doRequest turns
 * every outcome into a Result: a network failure or unparsable JSON gives a false first flag,
 * while a server refusal or a changed password gives true with a message and the third flag set.
 * The caller must pass the user first and a Boolean second.
 */
package net.quatenex.szxy.android.login;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.task.NetworkRequestTask;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.UserType;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.SignUtils2;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校验用户信息
 */
public class ValidateUserInfoTask extends NetworkRequestTask {
	public ValidateUserInfoTask(Context context, boolean cancelable) {
		super(context, cancelable);
	}

	@Override
	protected Result doRequest(KeyValuePair... params) {
		// Both params are cast without checks; a null Boolean at index 1 throws when it is unboxed
		// in the if below.
		LoginedUser loginedUser = (LoginedUser) params[0].getValue();
		Boolean isVerifyLogin = (Boolean) params[1].getValue();

		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		// auth is built by SignUtils2.md5Hex over the username immediately followed by the
		// password.
		paramsMap.put("auth", SignUtils2.md5Hex((Validators.isEmpty(loginedUser.getUsername()) ? loginedUser.getUsername()
				: loginedUser.getUsername()) + loginedUser.getPassword()));

		if (isVerifyLogin) {
			paramsMap.put("isVerifyLogin", "true");
		} else {
			paramsMap.put("isVerifyLogin", "false");
		}

		// The user's website config must already be set, or this line throws NullPointerException.
		String url = loginedUser.getWebsiteConfig().getUrl() + "/api/validateUserInfo.htm";
		String result = HttpUtil.request(url, paramsMap, loginedUser.getAccountId());

		// A null or empty reply is treated as a connection failure.
		if (StringUtils.isEmpty(result)) {
			return new Result(false, "连接服务器失败");
		} else {
			LogUtils.debug("sxzy", result);

			try {
				JSONObject jsonObject = new JSONObject(result);
				// getString throws if success is missing, and the catch below turns that into the
				// data-error Result.
				String success = jsonObject.getString("success");

				// Any success value other than the string "1", including "0" or "true", counts as
				// a refusal and returns the server's message.
				if (!"1".equals(success)) {
					return new Result(true, jsonObject.getString("message"), true);
				} else {
					JSONObject userInfo = null;
					if (jsonObject.has("userInfo")) {
						userInfo = jsonObject.getJSONObject("userInfo");
					}

					// Without userInfo, only a service value is applied, and the user is saved
					// only when that value exists.
					if (userInfo == null) {
						if (jsonObject.has("service")) {
							loginedUser.setService(jsonObject.getString("service"));
							LoginUserStore.saveLastLoginUser(context, loginedUser);
						}
						return new Result(true, null, false);
					}

					boolean isPasswordChanged = userInfo.has("passwordChanged") ? userInfo
							.getBoolean("passwordChanged") : false;
					if (isPasswordChanged) {
						return new Result(true, "您的密码已修改", true);
					} else {
						// From here on, each field is overwritten only when its key is present, so
						// absent keys keep the values the user already had.
						if (userInfo.has("schoolId")) {
							loginedUser.setSchoolId(userInfo.getString("schoolId"));
						}
						if (userInfo.has("regionId")) {
							loginedUser.setRegionId(userInfo.getString("regionId"));
						}
						if (userInfo.has("name")) {
							loginedUser.setName(userInfo.getString("name"));
						}
						if (userInfo.has("phone")) {
							loginedUser.setPhone(userInfo.getString("phone"));
						}
						if (userInfo.has("headIcon")) {
							loginedUser.setHeadIcon(userInfo.getString("headIcon"));
						}
						if (userInfo.has("ownerType")) {
							loginedUser.setUserType(UserType.fromValue(userInfo.getInt("ownerType")));
						}
						if (userInfo.has("relation")) {
							loginedUser.setRelation(userInfo.has("relation") ? userInfo.getString("relation") : "97");
						}
						if (userInfo.has("classId")) {
							loginedUser.setClassId(userInfo.getString("classId"));
						}
						if (userInfo.has("className")) {
							loginedUser.setClassName(userInfo.getString("className"));
						}
						if (userInfo.has("studentName")) {
							loginedUser.setStudentName(userInfo.getString("studentName"));
						}
						if (userInfo.has("isGradeChargeTeacher")) {
							loginedUser.setGradeChargeTeacher(userInfo.getBoolean("isGradeChargeTeacher"));
						}
						if (userInfo.has("isClassChargeTeacher")) {
							loginedUser.setClassChargeTeacher(userInfo.getBoolean("isClassChargeTeacher"));
						}
						if (userInfo.has("isCourseChargeTeacher")) {
							loginedUser.setCourseChargeTeacher(userInfo.getBoolean("isCourseChargeTeacher"));
						}
						if (userInfo.has("isNormalTeacher")) {
							loginedUser.setNormalTeacher(userInfo.getBoolean("isNormalTeacher"));
						}
						if (userInfo.has("isAllowSendTeacherSms")) {
							loginedUser.setAllowSendTeacherSms(userInfo.getBoolean("isAllowSendTeacherSms"));
						}
						if (userInfo.has("isAllowReplySms")) {
							loginedUser.setAllowReplySms(userInfo.getBoolean("isAllowReplySms"));
						}
						if (userInfo.has("chargeClassId")) {
							loginedUser.setChargeClassId(userInfo.getString("chargeClassId"));
						}
						if (userInfo.has("service")) {
							loginedUser.setService(userInfo.getString("service"));
						}
						// isHjyUser true sets type 1 here; the isOpenUser check below may still
						// change it to 2.
						if (userInfo.has("isHjyUser")) {
							loginedUser.setHjyUser(userInfo.getBoolean("isHjyUser"));
							if (loginedUser.isHjyUser()) {
								loginedUser.setLoginedUserType(1);
							}
						}
						// isDefaultHjyUser can force the flag true even when the server sent false
						// or nothing, but it does not set type 1.
						if (loginedUser.isDefaultHjyUser()) {
							loginedUser.setHjyUser(true);
						}
						// Unlike the fields above, these flags are reset to false or empty when
						// their key is missing.
						loginedUser.setEasyPwd(userInfo.has("isEasyPwd") ? userInfo.getBoolean("isEasyPwd") : false);
						loginedUser.setFaceRecognitionUser(userInfo.has("isFaceRecognitionUser") ? userInfo.getBoolean("isFaceRecognitionUser")
								: false);
						loginedUser.setAuditor(userInfo.has("isAuditor") ? userInfo.getBoolean("isAuditor") : false);
						loginedUser.setClassInviteEnabled(userInfo.has("isClassInviteEnabled") ? userInfo.getBoolean("isClassInviteEnabled") : false);
						loginedUser.setInviteGroupEnabled(userInfo.has("isInviteGroupEnabled") ? userInfo.getBoolean("isInviteGroupEnabled") : false);
						loginedUser.setInviteGroupId(userInfo.has("inviteGroupId") ? userInfo.getString("inviteGroupId") : "");
						loginedUser.setWeixinGroupEnabled(userInfo.has("isWeixinGroupEnabled") ? userInfo.getBoolean("isWeixinGroupEnabled") : false);
						// Final type: isOpenUser true gives 2; otherwise a non-Hjy user gets 3 and
						// an Hjy user keeps its current type. For example, isHjyUser true with
						// isOpenUser true ends at 2.
						if (userInfo.has("isOpenUser")) {
							if (userInfo.getBoolean("isOpenUser")) {
								loginedUser.setLoginedUserType(2);
							} else if (!loginedUser.isHjyUser()) {
								loginedUser.setLoginedUserType(3);
							}
						} else if (!loginedUser.isHjyUser()) {
							loginedUser.setLoginedUserType(3);
						}
						// The user is saved only after every field is merged, so a JSON error
						// above leaves it changed in memory but not saved.
						LoginUserStore.saveLastLoginUser(context, loginedUser);
					}

					return new Result(true, null, false);
				}
			} catch (JSONException ex) {
				LogUtils.error("sxzy", ex.getMessage());
				return new Result(false, "服务器返回数据错误");
			}
		}
	}
}
