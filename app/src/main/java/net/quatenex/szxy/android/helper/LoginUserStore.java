/*
 * Stores the last logged-in user as one JSON string in app preferences and rebuilds it, and
 * answers login state and site addresses. saveLastLoginUser writes each user field under a fixed
 * key, and getLastLoginUser reads the same keys back, using a default for any that is missing. The
 * URL helpers build addresses from the website configuration looked up with getRegionCode.
 */
package net.quatenex.szxy.android.helper;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.Date;

import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.UserType;
import net.quatenex.szxy.android.config.PreferenceStore;
import net.quatenex.szxy.android.config.WebsiteConfigs;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户信息存储
 */
public abstract class LoginUserStore {

	/**
	 * Preference key under which the whole user record is stored as a single JSON string.
	 */
	private final static String LAST_LOGIN_USER = "last.login.user.info";

	/**
	 * 
	 * 标记是否已经登录
	 */
	public static boolean isLoggedIn(Context context) {
		// Reads the boolean stored under "has_logined.state", or false if it was never written.
		return (Boolean) PreferenceStore.getInstance(context).get("has_logined.state", false,
				Types.BOOLEAN);
	}

	/**
	 * 读取上一次登录的用户
	 */
	public static LoginedUser getLastLoginUser(Context context) {
		// A null context and an empty stored string both yield null, so callers must handle the
		// case where no user was saved.
		if (context == null) {
			return null;
		}
		String userStr = (String) PreferenceStore.getInstance(context).get(LAST_LOGIN_USER, "",
				Types.STRING);
		if (Validators.isEmpty(userStr)) {
			return null;
		}
		// Created before parsing, so if a key fails to parse, the fields set before it are kept
		// and this partly filled user is still returned.
		LoginedUser user = new LoginedUser();
		try {
			JSONObject json = new JSONObject(userStr);
			user.setAccountId(json.has("accountId") ? json.getString("accountId") : "");
			user.setOwnerId(json.has("ownerId") ? json.getString("ownerId") : "");
			user.setSchoolId(json.has("schoolId") ? json.getString("schoolId") : "");
			user.setPassword(json.has("password") ? json.getString("password") : "");
			user.setRegionId(json.has("regionId") ? json.getString("regionId") : "");
			user.setUserId(json.has("userId") ? json.getString("userId") : "");
			// A missing userType defaults to code 3, which fromValue turns into PARENT; an
			// unrecognised stored code gives UNKNOWN.
			user.setUserType(json.has("userType") ? UserType.fromValue(json.getInt("userType")) : UserType
					.fromValue(3));
			user.setUsername(json.has("username") ? json.getString("username") : "");
			user.setName(json.has("name") ? json.getString("name") : "");
			user.setHeadIcon(json.has("headIcon") ? json.getString("headIcon") : "");
			user.setSchoolName(json.has("schoolName") ? json.getString("schoolName") : "");
			user.setFileUrlPrefix(json.has("fileUrlPrefix") ? json.getString("fileUrlPrefix") : "");
			// The website configuration is looked up from the region code on every read rather
			// than taken from the stored JSON.
			user.setWebsiteConfig(new WebsiteConfigs().findConfig(LoginUserStore.getRegionCode()));
			user.setPhone(json.has("phone") ? json.getString("phone") : "");
			user.setSchoolSwipeCardMode(json.has("schoolSwipeCardMode") ? json
					.getInt("schoolSwipeCardMode") : 0);
			user.setAllowReplySms(json.has("allowReplySms") ? json.getBoolean("allowReplySms") : false);

			user.setSchoolAdmin(json.has("isSchoolAdmin") ? json.getBoolean("isSchoolAdmin") : false);
			user.setGradeChargeTeacher(json.has("isGradeChargeTeacher") ? json
					.getBoolean("isGradeChargeTeacher") : false);
			user.setClassChargeTeacher(json.has("isClassChargeTeacher") ? json
					.getBoolean("isClassChargeTeacher") : false);
			user.setCourseChargeTeacher(json.has("isCourseChargeTeacher") ? json
					.getBoolean("isCourseChargeTeacher") : false);
			user.setNormalTeacher(json.has("isNormalTeacher") ? json.getBoolean("isNormalTeacher") : false);
			user.setAllowSendTeacherSms(json.has("isAllowSendTeacherSms") ? json
					.getBoolean("isAllowSendTeacherSms") : false);

			user.setGxtUser(json.has("isGxtUser") ? json.getBoolean("isGxtUser") : false);
			user.setClassId(json.has("classId") ? json.getString("classId") : "");
			user.setGradeId(json.has("gradeId") ? json.getString("gradeId") : "");
			user.setClassName(json.has("className") ? json.getString("className") : "");
			user.setGradeNum(json.has("gradeNum") ? json.getString("gradeNum") : "");
			user.setExperienceLimitDay(json.has("experienceLimitDay") ? json.getInt("experienceLimitDay")
					: 0);
			user.setHejyId(json.has("hejyId") ? json.getString("hejyId") : "");
			// A missing relation falls back to the string "97".
			user.setRelation(json.has("relation") ? json.getString("relation") : "97");
			user.setStudentName(json.has("studentName") ? json.getString("studentName") : "");
			user.setChargeClassId(json.has("chargeClassId") ? json.getString("chargeClassId") : "");

			user.setZkRegisterShoolUser(json.has("isZkUser") ? json.getBoolean("isZkUser") : false);

			// A missing school section defaults to 1, which SchoolSection.fromValue maps to
			// NURSERY.
			user.setSchoolSection(json.has("ss") ? json.getInt("ss") : 1);
			user.setImei(json.has("imei") ? json.getString("imei") : "");
			user.setAppVersion(json.has("appVersion") ? json.getString("appVersion") : "");

			user.setLoginedUserType(json.has("loginedUserType") ? json.getInt("loginedUserType") : 1);
			user.setService(json.has("service") ? json.getString("service") : "");
			user.setHjyUser(json.has("isHjyUser") ? json.getBoolean("isHjyUser") : false);
			// A missing login time defaults to the current time in milliseconds, so such a record
			// reports the moment it was read.
			user.setLastLoginTime(json.has("lastLoginTime") ? json.getLong("lastLoginTime") : new Date().getTime());
			user.setFaceRecognitionUser(json.has("isFaceRecognitionUser") ? json.getBoolean("isFaceRecognitionUser") : false);
			user.setAuditor(json.has("isAuditor") ? json.getBoolean("isAuditor") : false);
			user.setClassInviteEnabled(json.has("isClassInviteEnabled") ? json.getBoolean("isClassInviteEnabled") : false);
			user.setInviteGroupEnabled(json.has("isInviteGroupEnabled") ? json.getBoolean("isInviteGroupEnabled") : false);
			user.setInviteGroupId(json.has("inviteGroupId") ? json.getString("inviteGroupId") : "");
			user.setWeixinGroupEnabled(json.has("isWeixinGroupEnabled") ? json.getBoolean("isWeixinGroupEnabled") : false);

		} catch (JSONException e) {
			// Only logged; the user built so far is still returned below, never null at this
			// point.
			LogUtils.error("sxzy", "json解析异常" + e.getMessage());
		}
		return user;
	}

	/**
	 * Keys must match those read in getLastLoginUser. A new field needs both a put here and a read
	 * there, or its value is dropped on the next load.
	 */
	public static void saveLastLoginUser(Context context, LoginedUser lastLoginUser) {
		PreferenceStore preferenceStore = PreferenceStore.getInstance(context);
		JSONObject json = new JSONObject();
		try {
			json.put("accountId", lastLoginUser.getAccountId());
			json.put("ownerId", lastLoginUser.getOwnerId());
			json.put("schoolId", lastLoginUser.getSchoolId());
			json.put("phone", lastLoginUser.getPhone());
			json.put("password", lastLoginUser.getPassword());
			json.put("regionId", lastLoginUser.getRegionId());
			json.put("userId", lastLoginUser.getUserId());
			json.put("username", lastLoginUser.getUsername());
			// The role is stored as its integer code and turned back into a constant with
			// UserType.fromValue on read.
			json.put("userType", lastLoginUser.getUserType().getValue());
			json.put("name", lastLoginUser.getName());
			json.put("headIcon", lastLoginUser.getHeadIcon());
			json.put("schoolName", lastLoginUser.getSchoolName());
			json.put("fileUrlPrefix", lastLoginUser.getFileUrlPrefix());
			json.put("schoolSwipeCardMode", lastLoginUser.getSchoolSwipeCardMode());
			// websiteConfig and sessionId are written here, but getLastLoginUser does not read
			// them back.
			json.put("websiteConfig", lastLoginUser.getWebsiteConfig());
			json.put("sessionId", lastLoginUser.getSessionId());
			json.put("allowReplySms", lastLoginUser.isAllowReplySms());

			json.put("isSchoolAdmin", lastLoginUser.isSchoolAdmin());
			json.put("isGradeChargeTeacher", lastLoginUser.isGradeChargeTeacher());
			json.put("isClassChargeTeacher", lastLoginUser.isClassChargeTeacher());
			json.put("isCourseChargeTeacher", lastLoginUser.isCourseChargeTeacher());
			json.put("isNormalTeacher", lastLoginUser.isNormalTeacher());
			json.put("isAllowSendTeacherSms", lastLoginUser.isAllowSendTeacherSms());

			json.put("isGxtUser", lastLoginUser.isGxtUser());

			json.put("classId", lastLoginUser.getClassId());
			json.put("gradeId", lastLoginUser.getGradeId());
			json.put("className", lastLoginUser.getClassName());
			json.put("gradeNum", lastLoginUser.getGradeNum());
			json.put("experienceLimitDay", lastLoginUser.getExperienceLimitDay());
			json.put("relation", lastLoginUser.getRelation());
			json.put("studentName", lastLoginUser.getStudentName());
			json.put("hejyId", lastLoginUser.getHejyId());
			json.put("chargeClassId", lastLoginUser.getChargeClassId());
			json.put("isZkUser", lastLoginUser.isZkRegisterShoolUser());

			json.put("ss", lastLoginUser.getSchoolSection());
			json.put("imei", lastLoginUser.getImei());
			json.put("appVersion", lastLoginUser.getAppVersion());

			json.put("loginedUserType", lastLoginUser.getLoginedUserType());
			json.put("service", lastLoginUser.getService());
			json.put("isHjyUser", lastLoginUser.isHjyUser());
			json.put("lastLoginTime", lastLoginUser.getLastLoginTime());
			json.put("isFaceRecognitionUser", lastLoginUser.isFaceRecognitionUser());
			json.put("isAuditor", lastLoginUser.isAuditor());
			json.put("isClassInviteEnabled", lastLoginUser.isClassInviteEnabled());
			json.put("isInviteGroupEnabled", lastLoginUser.isInviteGroupEnabled());
			json.put("inviteGroupId", lastLoginUser.getInviteGroupId());
			json.put("isWeixinGroupEnabled", lastLoginUser.isWeixinGroupEnabled());

			// Runs only after every field has been put, so a JSONException leaves the previously
			// saved record unchanged.
			preferenceStore.put(LAST_LOGIN_USER, json.toString(), Types.STRING);
		} catch (JSONException e) {
			LogUtils.error("sxzy", "json解析异常" + e.getMessage());
		}
	}

    /**
     * 本地版本更新的路径地址
     */
    public static String getUpdateUrl() {
        // 按编译时确定的网站模式选择地址
        if ("140000".equals("140000")) {
            // Both sides of the comparison are the same literal, so this branch returns and the
            // ones below are not reached; the result is the update URL configured for region
            // 140000 plus the update page path.
            return new WebsiteConfigs().findConfig(getRegionCode()).getUrl() + "/m/szxy-update-sx.html";
        }

        if ("test1".equals("140000")) {
            return "http://dev.vendor.example/package/net.quatenex.szxy.android/1/szxy-update.html";
        }

        return "";
    }

    /**
     * 本地网站地址
     */
    public static String getWebsiteUrl() {
        if ("140000".equals("140000")) {
            // Same literal comparison as in getUpdateUrl, so the region's website URL with "/xxt/"
            // appended is returned.
            return new WebsiteConfigs().findConfig(getRegionCode()).getWebsiteUrl() + "/xxt/";
        }

        if ("150000".equals("140000")) {
            return "http://pre.sx.school.example/";
        }

        return "http://192.168.22.240/etoh2_sxcm/";
    }

    /**
     * 获取我的功能地址
     */
    public static String getMyEntryUrl(Context context) {
        String url = "/epdream/myEntryList.htm";
        // Logged-out users get extra navigation parameters, giving
        // "/epdream/myEntryList.htm?navigation=3&action=userSetup()&docTitle=1"; logged-in users
        // get "/epdream/myEntryList.htm?docTitle=1". The result is a path with no host.
        if (!LoginUserStore.isLoggedIn(context)) {
            url += "?navigation=3&action=userSetup()&docTitle=1";
        } else {
            url += "?docTitle=1";
        }
        return url;
    }

    /**
     * mpweb 站点地址
     */
    public static String getMpWebUrl() {
        if ("140000".equals("140000")) {
            // Returns the configured server URL for the region as is, with no path appended.
            return new WebsiteConfigs().findConfig(getRegionCode()).getServerUrl();
        }

        if ("150000".equals("140000")) {
            return "http://premp.sx.school.example/";
        }

        return "http://192.168.22.240/etoh2_sxmpweb/";
    }

    /**
     * 是否为正式库
     */
    public static boolean isReleaseMode() {
        // Constant results: this code always reports release mode and never debug mode.
        return true;
    }

    /**
     * 是否为测试模式
     */
    public static boolean isDebugMode() {
        return false;
    }

    /**
     * Fixed region code passed to WebsiteConfigs.findConfig by getLastLoginUser, getUpdateUrl,
     * getWebsiteUrl and getMpWebUrl.
     */
    public static String getRegionCode() {
        return "140000";
    }
}
