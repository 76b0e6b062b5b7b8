/*
 * Checks the logged-in user's credentials with the server and refreshes the stored profile. It
 * posts the account id and an MD5 auth value to the validateUserInfo endpoint and reads the JSON
 * reply. On success the Result payload is a Boolean telling whether the password was changed. When
 * it was not changed, each field present in "userInfo" is copied onto the same LoginedUser passed
 * in params[0], and that user is saved through ApplicationConfigHelper. Failures carry a message:
 * the server's own text, a connection message for an empty reply, or a data-error message when
 * parsing fails.
 */
package net.quatenex.szxy.android.asynctask.login;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.asynctask.MAbstractTask0;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.enums.UserType;
import net.quatenex.szxy.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.android.util.HttpUtils;
import com.selmelia.base.wpcf.util.SecurityUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ValidateUserInfoTask extends MAbstractTask0 {

	public ValidateUserInfoTask(Context context, boolean isShow) {
		super(context, isShow);
	}

	@Override
	protected Result onHttpRequest(Params... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getObject();

		// 请求服务器
		Map<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("accountId", loginedUser.getAccountId());
		// The auth value is the MD5 of phone followed directly by password, with no separator
		// between them.
		paramsMap.put("auth", SecurityUtils.encodeByMD5(loginedUser.getPhone()
				+ loginedUser.getPassword()));
		String ret = HttpUtils.requestURLPost(loginedUser.getWebsiteConfig().getEtohUrl()
				+ "/api/validateUserInfo.htm", paramsMap, loginedUser.getAccountId());
		Result result;
		if (StringUtils.isEmpty(ret)) {
			result = new Result(false, "连接服务器失败");
		} else {
			Log.d("sxzy", ret);
			try {
				JSONObject retObj = new JSONObject(ret);
				String success = retObj.getString("success");
				// Any success value other than "1" is a failure, and the reply must then include
				// "message", or the JSON catch below produces the data-error result.
				if (!"1".equals(success)) {
					result = new Result(false, retObj.getString("message"));
				} else {
					JSONObject userJSON = retObj.getJSONObject("userInfo");

					// 更新LoginedUser对象
					boolean passwordChanged = userJSON.getBoolean("passwordChanged");
					if (passwordChanged) {
						// A true payload means the password changed on the server. The local user
						// is neither updated nor saved in that case.
						result = new Result(true, null, true);
					} else {
						// Each field is copied only when its key is present, so absent keys keep
						// the earlier value. The setters change the caller's object in place.
						if (userJSON.has("schoolId")) {
							loginedUser.setSchoolId(userJSON.getString("schoolId"));
						}
						if (userJSON.has("regionId")) {
							loginedUser.setRegionId(userJSON.getString("regionId"));
						}
						if (userJSON.has("name")) {
							loginedUser.setName(userJSON.getString("name"));
						}
						if (userJSON.has("phone")) {
							loginedUser.setPhone(userJSON.getString("phone"));
						}

						if (userJSON.has("schoolName")) {
							loginedUser.setSchoolName(userJSON.getString("schoolName"));
						}

						if (userJSON.has("headIcon")) {
							loginedUser.setHeadIcon(userJSON.getString("headIcon"));
						}

						if (userJSON.has("ownerType")) {
							// The numeric ownerType is mapped to a UserType through fromValue
							// before it is stored.
							loginedUser
									.setUserType(UserType.fromValue(userJSON.getInt("ownerType")));
						}
						if (userJSON.has("relation")) {
							loginedUser.setRelation(userJSON.getString("relation"));
						}

						if (userJSON.has("classId")) {
							loginedUser.setClassId(userJSON.getString("classId"));
						}
						if (userJSON.has("className")) {
							loginedUser.setClassName(userJSON.getString("className"));
						}

						if (userJSON.has("studentName")) {
							loginedUser.setStudentName(userJSON.getString("studentName"));
						}

						if (userJSON.has("isGradeChargeTeacher")) {
							loginedUser.setGradeChargeTeacher(userJSON
									.getBoolean("isGradeChargeTeacher"));
						}
						if (userJSON.has("isClassChargeTeacher")) {
							loginedUser.setClassChargeTeacher(userJSON
									.getBoolean("isClassChargeTeacher"));
						}
						if (userJSON.has("isCourseChargeTeacher")) {
							loginedUser.setCourseChargeTeacher(userJSON
									.getBoolean("isCourseChargeTeacher"));
						}
						if (userJSON.has("isNormalTeacher")) {
							loginedUser.setNormalTeacher(userJSON.getBoolean("isNormalTeacher"));
						}
						if (userJSON.has("isAllowSendTeacherSms")) {
							loginedUser.setAllowSendTeacherSms(userJSON
									.getBoolean("isAllowSendTeacherSms"));
						}
						if (userJSON.has("isAllowReplySms")) {
							loginedUser.setAllowReplySms(userJSON.getBoolean("isAllowReplySms"));
						}

						// 更新应用配置中的用户对象
						ApplicationConfigHelper.setLastLoginUserInfo(context, loginedUser);

						// A false payload means the password is unchanged and the profile has been
						// refreshed and saved.
						result = new Result(true, null, false);
					}

				}
			} catch (JSONException e) {
				Log.e("sxzy", "", e);
				result = new Result(false, "服务器返回数据错误");
			}
		}
		return result;
	}

}
