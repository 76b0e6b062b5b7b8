/*
 * Logs a user in through the site's login API and turns the JSON reply into the app-wide logged-in
 * user. login builds the request URL, and loginByUrl fetches it and picks one account from the
 * reply, asking through a dialog when several come back. It then fills a LoginedUser, stores it
 * with a logged-in flag, hands it to the three base UI classes and caches the clock gap between
 * server and device. Every failure returns false, with an alert when showErrors is set. All dialog
 * work goes through a Handler bound to the looper of the thread that built the task.
 */
package net.quatenex.szxy.android.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.frame.BaseFragmentActivity;
import net.quatenex.szxy.android.activity.frame.fragment.BaseFragment;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.entity.user.LoginUser;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.enums.Types;
import net.quatenex.szxy.android.enums.UserType;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.MemoryCacheUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoLoginTask {

	private static final String TAG = "net.quatenex.szxy.android.i.f";
	private final Context context;
	private final WebsiteConfig websiteConfig;
	private final LoginUser loginUser;
	private final boolean showErrors;
	/**
	 * Handler() binds to the constructing thread's looper, so construction needs a thread with a
	 * Looper, and posted dialogs run on that thread.
	 */
	private final Handler handler = new Handler();

	public AutoLoginTask(Context context, WebsiteConfig websiteConfig, LoginUser loginUser, boolean showErrors) {
		this.context = context;
		this.websiteConfig = websiteConfig;
		this.loginUser = loginUser;
		this.showErrors = showErrors;
	}

	/**
	 * Returns the value for key, or "" when the key is absent or reading it throws; a null obj
	 * also yields "" because the exception is caught.
	 */
	private String getStringOrEmpty(JSONObject obj, String key) {
		String tmp = "";
		try {
			if (obj.has(key)) {
				tmp = obj.getString(key);
			}
		} catch (Exception e) {
			LogUtils.error("sxzy", e.getMessage());
		}
		return tmp;
	}

	/**
	 * Blocks on the network and, when the reply lists several accounts, on the user's choice. Call
	 * it off the thread that built the Handler: there the chooser dialog could never run and the
	 * latch would wait forever.
	 */
	public boolean login() {
		String url4api = websiteConfig.getUrl() + "/api/loginVerify.htm?fromAndroid=true&username="
				+ loginUser.getUsername() + "&verifyCode=" + loginUser.getVerifyCode();
		return loginByUrl(url4api);
	}

	private boolean loginByUrl(String url) {
		String result;
		try {
			// the verify code is masked in the log
			LogUtils.debug("sxzy", "connecting passport by url[" + url.replaceAll("verifyCode=[^&]*", "verifyCode=***") + "]");
			int timeout = 15000;
			result = HttpUtil.get(url, timeout, timeout);
		} catch (Exception e1) {
			LogUtils.error("sxzy", "连接登录服务器失败" + e1.getMessage());
			if (showErrors) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						AlertDialogUtils.displayAlert(context, "错误", "连接服务器失败", "确定");
					}
				});
			}
			return false;
		}
		if (!Validators.isEmpty(result)) {
			// the session id is masked in the log
			LogUtils.info("sxzy", "连接passport服务器返回的内容："
					+ result.replaceAll("\"sessionId\"\\s*:\\s*\"[^\"]*\"", "\"sessionId\":\"***\""));
		} else {
			if (showErrors) {
				AlertDialogUtils.displayAlert2Handler(context, "登录失败", "连接登录服务器失败", "确定", handler);
			}
			return false;
		}
		try {
			JSONObject res = new JSONObject(result);
			// A reply without success, sessionId or the fields read below throws JSONException and
			// ends in the version-mismatch alert at the bottom.
			boolean success = "1".equals(res.getString("success"));
			// 成功
			if (success) {
				String sessionId = res.getString("sessionId");

				JSONObject accountJson = null;
				// A reply that carries accountId is itself the account; otherwise the account is
				// taken from the users array.
				if (!res.has("accountId")) {
					final JSONArray users = res.getJSONArray("users");
					// A single user is taken directly; any other count opens the chooser dialog.
					if (users.length() == 1) {
						accountJson = users.getJSONObject(0);
					} else {
						final AtomicReference<JSONObject> selected = new AtomicReference<JSONObject>();
						final List<String> names = new ArrayList<String>();

						int c = users.length();
						for (int i = 0; i < c; i++) {
							JSONObject json = users.getJSONObject(i);
							names.add(json.getString("name"));
						}

						// The latch holds this thread until the dialog's click handler has stored
						// the choice in selected and counted down.
						final CountDownLatch latch = new CountDownLatch(1);
						handler.post(new Runnable() {
							@Override
							public void run() {
								AlertDialog dialog = new AlertDialog.Builder(context).setTitle("请选择您要登录的账号")
										.setCancelable(false)
										.setSingleChoiceItems(names.toArray(new String[names.size()]), -1,
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														try {
															selected.set(users.getJSONObject(which));
														} catch (JSONException e) {
															LogUtils.error("sxzy", e.getMessage());
														}
														dialog.dismiss();
														latch.countDown();
													}
												})
										.create();
								if (dialog.isShowing()) {
									dialog.dismiss();
								}
								dialog.show();
							}
						});
						try {
							// If the wait is interrupted, selected is still empty and accountJson
							// becomes null.
							latch.await();
						} catch (InterruptedException e) {
							// ignore;
						}
						accountJson = selected.get();
					}
				} else {
					accountJson = res;
				}
				// Missing string fields become ""; the typed fields below use explicit defaults in
				// their has() checks instead.
				String userId = getStringOrEmpty(accountJson, "id");
				String username = getStringOrEmpty(accountJson, "username");
				String accountId = getStringOrEmpty(accountJson, "accountId");
				// ownerType is required: getString throws JSONException when it is absent, and
				// Integer.valueOf throws NumberFormatException when it is not a number.
				int type = Integer.valueOf(accountJson.getString("ownerType"));

				LoginedUser currentUser = new LoginedUser();
				currentUser.setSchoolId(getStringOrEmpty(accountJson, "schoolId"));// 学校id
				currentUser.setSchoolSwipeCardMode(accountJson.has("schoolSwipeCardMode") ? accountJson.getInt("schoolSwipeCardMode") : 0);
				currentUser.setHeadIcon(accountJson.has("headIcon") ? accountJson.getString("headIcon") : "");
				currentUser.setFileUrlPrefix(accountJson.has("fileUrlPrefix") ? accountJson.getString("fileUrlPrefix") : "");
				currentUser.setUserId(userId);
				// Falls back to the name typed at login when the reply has no username.
				currentUser.setUsername(StringUtils.defaultIfEmpty(username, loginUser.getUsername()));
				// The reply carries no password, so it is copied from the LoginUser.
				currentUser.setPassword(loginUser.getPassword());
				currentUser.setRegionId(websiteConfig.getRegionId());
				currentUser.setWebsiteConfig(websiteConfig);
				currentUser.setAccountId(accountId);
				currentUser.setOwnerId(accountJson.has("ownerId") ? accountJson.getString("ownerId") : "");
				currentUser.setSessionId(sessionId);
				currentUser.setUserType(UserType.fromValue(type));
				currentUser.setGroupsStr(getStringOrEmpty(accountJson, "groupsStr"));
				currentUser.setAllowReplySms(accountJson.has("isAllowReplySms") ? accountJson.getBoolean("isAllowReplySms") : false);
				currentUser.setSchoolAdmin(accountJson.has("isSchoolAdmin") ? accountJson.getBoolean("isSchoolAdmin") : false);

				currentUser
						.setGradeChargeTeacher(accountJson.has("isGradeChargeTeacher") ? accountJson.getBoolean("isGradeChargeTeacher")
								: false);
				currentUser
						.setClassChargeTeacher(accountJson.has("isClassChargeTeacher") ? accountJson.getBoolean("isClassChargeTeacher")
								: false);
				currentUser
						.setCourseChargeTeacher(accountJson.has("isCourseChargeTeacher") ? accountJson.getBoolean("isCourseChargeTeacher")
								: false);
				currentUser.setNormalTeacher(accountJson.has("isNormalTeacher") ? accountJson.getBoolean("isNormalTeacher") : false);
				currentUser.setAllowSendTeacherSms(accountJson.has("isAllowSendTeacherSms") ? accountJson.getBoolean("isAllowSendTeacherSms")
						: false);
				currentUser.setScore(accountJson.has("score") ? accountJson.getInt("score") : 0);

				currentUser.setName(getStringOrEmpty(accountJson, "name"));
				currentUser.setSchoolName(getStringOrEmpty(accountJson, "schoolName"));
				currentUser.setPhone(getStringOrEmpty(accountJson, "phone"));
				currentUser.setClassId(getStringOrEmpty(accountJson, "classId"));
				currentUser.setGradeId(getStringOrEmpty(accountJson, "gradeId"));
				currentUser.setClassName(getStringOrEmpty(accountJson, "className"));
				// Absent fields take fixed defaults: 99 here, 0 for counters, false for flags, "1"
				// for gradeNum and "97" for relation.
				currentUser.setSection(accountJson.has("section") ? accountJson.getInt("section") : 99);
				// Replaces the region id taken from websiteConfig above, so an account without
				// realRegionId ends with an empty region id.
				currentUser.setRegionId(getStringOrEmpty(accountJson, "realRegionId"));
				currentUser.setGradeNum(accountJson.has("gradeNum") ? accountJson.getString("gradeNum") : "1");
				currentUser.setExperienceLimitDay(accountJson.has("experienceLimitDay") ? accountJson.getInt("experienceLimitDay") : 0);

				ArrayList<String> moduleIdList = new ArrayList<String>();
				// Without userModuleIdArray the user gets an empty module list rather than null.
				if (accountJson.has("userModuleIdArray")) {
					JSONArray userModuleArray = accountJson.getJSONArray("userModuleIdArray");
					for (int i = 0; i < userModuleArray.length(); i++) {
						moduleIdList.add(userModuleArray.getString(i));
					}
				}
				currentUser.setUserModuleIdList(moduleIdList);

				currentUser.setHejyId(getStringOrEmpty(accountJson, "hejyId"));
				currentUser.setChargeClassId(getStringOrEmpty(accountJson, "chargeClassId"));
				currentUser.setRelation(accountJson.has("relation") ? accountJson.getString("relation") : "97");
				currentUser.setStudentName(accountJson.has("studentName") ? accountJson.getString("studentName") : "");
				
				// The login flag is stored; the same user object is saved and then set on all three
				// static holders.
				PreferenceStore.getInstance(context).put("has_logined.state", true, Types.BOOLEAN);
				// The user is saved before being set on the UI holders, so the stored copy exists
				// by the time screens read it.
				LoginUserStore.saveLastLoginUser(context, currentUser);
				BaseActivity.setCurrentUser(currentUser);
				BaseFragment.setLoginedUser(currentUser);
				BaseFragmentActivity.setLoginedUser(currentUser);

				// Example: a server time of 1,000,500 ms against a device time of 1,000,000 ms
				// caches a difference of 500 ms. Without currentServerTime both values are device
				// time, so the difference is about 0.
				Long currentTime = res.has("currentServerTime") ? res.getLong("currentServerTime") : new Date()
						.getTime();

				// The old value is removed from every cache first, so put2 leaves a single fresh
				// entry.
				MemoryCacheUtils.removeFromAllCaches("time.difference");
				MemoryCacheUtils.put2("time.difference", currentTime - new Date().getTime());

				return true;
			} else {
				// 登录失败
				String message = res.getString("message");
				// The text after the first colon is shown, so "code:text" gives "text"; with no
				// colon indexOf returns -1 and the whole message is kept.
				int index = message.indexOf(":");
				String body = message.substring(index + 1, message.length());
				if (showErrors) {
					AlertDialogUtils.displayAlert2Handler(context, "登录失败", body, "确定", handler);
				}
				return false;
			}
		} catch (JSONException e) {
			// Reached for malformed JSON or a missing required field; the method then returns
			// false below.
			LogUtils.error("sxzy", e.getMessage());
			if (showErrors) {
				AlertDialogUtils.displayAlert2Handler(context, "登录失败", "登录失败，服务器版本不一致，请重新下载安装", "确定", handler);
			}
		}
		return false;

	}
}
