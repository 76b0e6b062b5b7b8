/*
 * Signs a user in against a passport server and turns its JSON reply into a LoginedUser that the
 * rest of the app shares. Each entry point builds a request URL from the WebsiteConfig and
 * LoginUser, fetches it with 15-second timeouts, and parses the reply. When the reply lists
 * several accounts, the worker thread posts a chooser dialog to the handler and blocks on a latch
 * until the user picks one. On success the user is saved as the last login, installed in the
 * activity and fragment base classes, logged, and used to store the server clock offset and
 * register with OTSEngine. Failures return false and, when needAlert is set, show an alert through
 * the handler.
 */
package net.quatenex.szxy.android.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.widget.Button;

import com.chinamobile.ots.eventlogger.OTSEngine;
import com.selmelia.andframe.bigapple.utils.AlertDialogUtils;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

import net.quatenex.szxy.android.activity.BaseActivity;
import net.quatenex.szxy.android.activity.frame.BaseFragmentActivity;
import net.quatenex.szxy.android.activity.frame.fragment.BaseFragment;
import net.quatenex.szxy.android.activity.sx.GxtActivity;
import net.quatenex.szxy.android.entity.user.LoginUser;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.WebsiteConfig;
import net.quatenex.szxy.android.enums.UserType;
import net.quatenex.szxy.android.helper.ApplicationConfigHelper;
import net.quatenex.szxy.android.interfaces.Callback;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.ProgressDialogUtils;
import com.selmelia.base.wpcf.util.SecurityUtils;
import net.quatenex.szxy.android.util.SzxyHttpUtils;
import net.quatenex.szxy.android.util.ThreadPools;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginModel {
    private static final String TAG = LoginModel.class.getName();

    private static PreferenceModel preferenceModel;
    private final Context context;
    /**
     * When false, every failure path returns false quietly instead of showing an alert; success
     * paths behave the same either way.
     */
    private final boolean needAlert;
    private final WebsiteConfig websiteConfig;
    private final LoginUser loginUser;
    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * constructs this model, normally the UI thread. The login methods must then run on a
     * different thread: they block on a latch waiting for dialogs posted here, and on the
     * handler's own thread those dialogs could never be shown.
     */
    private final Handler handler = new Handler();

    public LoginModel(Context context, WebsiteConfig websiteConfig, LoginUser loginUser, boolean needAlert) {
        this.context = context;
        this.websiteConfig = websiteConfig;
        this.loginUser = loginUser;
        this.needAlert = needAlert;
    }

    public WebsiteConfig getWebsiteConfig() {
        return websiteConfig;
    }

    private String getEtohAuth() {
        // The auth value is SecurityUtils.encodeByMD5 over the username immediately followed by
        // the password, so user "ab" with password "cd" is hashed as "abcd"; the password itself
        // is not put in this URL.
        return SecurityUtils.encodeByMD5(loginUser.getUsername() + loginUser.getPassword());
    }

    private String getEtohLoginUrl() {
        String etohUrl = websiteConfig.getEtohUrl();
        // The username is sent Base64 encoded, with isEncode=true added to the query alongside it.
        String username = Base64.encodeToString(loginUser.getUsername().getBytes(), Base64.DEFAULT);
        return etohUrl + "/api/loginV5.htm?fromAndroid=true&auth=" + getEtohAuth() + "&isEncode=true&username=" + username;
    }

    /**
     * Reads a field as a string, falling back to "" when the key is absent or reading it throws,
     * so callers get neither null nor an exception for optional text fields.
     */
    private String getAccountObjValue(JSONObject accountObj, String column) {
        String value = "";
        try {
            if (accountObj.has(column)) {
                value = accountObj.getString(column);
            }
        } catch (Exception e) {
            LogUtils.error(e);
        }
        return value;
    }

    public boolean login() {
        // Password login without UI hooks; unlike the overload below it goes through doLogin, so
        // it also requires and stores the session id and uses a chooser that cannot be cancelled.
        String url = getEtohLoginUrl();
        return doLogin(url);
    }

    /**
     * 登陆etoh，不带验证码
     */
    public boolean login(final ProgressDialog progressDialog, final Button btnLogin) {
        // Same request as login(), but the reply is parsed here with its own defaults: ownerType
        // -1, region "140100" and no session id. The progress dialog and button are touched only
        // when the user cancels the account chooser.
        String url = getEtohLoginUrl();
        String retStr = null;
        try {
            Log.d(TAG, "connecting passport by url[" + StringUtils.substringBefore(url, "?") + "]");
            // Blocking call with 15 000 ms connect and read timeouts; any exception, including a
            // timeout, ends the login with false.
            retStr = HttpUtil.fetchUrl(url, 15 * 1000, 15 * 1000);
        } catch (Exception e) {
            Log.e(TAG, "连接登录服务器失败", e);
            if (needAlert) {
                // Posted because this method runs off the handler's thread, and the dialog has to
                // be shown on the thread that owns the Looper.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        AlertDialogUtils.displayAlert(context, "错误", "网络不稳定，请重试！", "确定");
                    }

                });
            }
            return false;
        }
        // A null or empty body counts as a network failure and is handled in the else branch at
        // the end.
        if (!StringUtils.isEmpty(retStr)) {
            Log.i(TAG, "连接passport服务器返回的内容长度：" + retStr.length());
            JSONObject obj;
            try {
                obj = new JSONObject(retStr);
            } catch (JSONException e) {
                Log.e("sxzy", "", e);
                if (needAlert) {
                    AlertDialogUtils.displayAlert2Handler(context, "登录失败", "网络不稳定，请重试！", "确定",handler);
                }
                return false;
            }
            try {
                // Success is signalled by the string "1"; any other value goes to the failure
                // branch, and a missing key throws into the version-mismatch handler.
                String retCode = obj.getString("success");
                if ("1".equals(retCode)) {
                    JSONObject accountObj = obj;

                    // A reply carrying accountId at top level is itself the account; otherwise it
                    // holds a users array, and a single entry is taken without asking.
                    if (!obj.has("accountId")) {
                        final JSONArray array = obj.getJSONArray("users");
                        if (array.length() == 1) {
                            accountObj = array.getJSONObject(0);
                        } else {
                            // Carries the chosen account from the UI thread back to this worker
                            // thread; it stays null if the dialog is cancelled.
                            final AtomicReference<JSONObject> reference = new AtomicReference<JSONObject>();
                            final List<String> usernameList = new ArrayList<String>();
                            int n = array.length();
                            for (int i = 0; i < n; i++) {
                                // Names are added in array order, so the index the dialog reports
                                // maps straight back to the matching entry of the users array.
                                usernameList.add(array.getJSONObject(i).getString("name"));
                            }

                            // 在主线程中让用户选择账号，当前线程等待选择结果
                            final CountDownLatch latch = new CountDownLatch(1);
                            // The latch starts at one and is counted down by either a selection or
                            // a cancel, which releases the await below; an extra countDown at zero
                            // has no effect.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // Cancelable, unlike the chooser in doLogin, so the back key
                                    // triggers the onCancel listener below.
                                    AlertDialog accountDlg = new AlertDialog.Builder(context).setTitle("请选择您要登录的账号").setCancelable(true).setSingleChoiceItems( 
                                    		usernameList.toArray(new String[usernameList.size()]),-1, new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        reference.set(array.getJSONObject(which));
                                                    } catch (JSONException e) {
                                                        Log.e(TAG, "", e);
                                                    }
                                                    dialog.dismiss();
                                                    latch.countDown();
                                                }
                                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            // Releasing the latch with the reference still null
                                            // makes the worker return false; the button is
                                            // re-enabled only if the progress dialog was still
                                            // showing.
                                            latch.countDown();
                                            if (progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                                btnLogin.setEnabled(true);
                                            }
                                        }
                                    }).create();
                                    if (accountDlg.isShowing()) {
                                        accountDlg.dismiss();
                                    }
                                    accountDlg.show();
                                }
                            });

                            try {
                                // Blocks this thread until the user chooses or cancels; an
                                // interrupt is swallowed and the code falls through to read
                                // whatever the reference holds.
                                latch.await();
                            } catch (InterruptedException e) {
                            }
                            accountObj = reference.get();
                            if (accountObj == null) {
                                return false;
                            }
                        }
                    }

                    // From here each optional field gets a default when absent, so a sparse
                    // account object still yields a filled LoginedUser.
                    String userId = getAccountObjValue(accountObj, "id");
                    String username = getAccountObjValue(accountObj, "username");
                    String accountId = getAccountObjValue(accountObj, "accountId");
                    // Becomes -1 when ownerType is absent, and is then mapped through
                    // UserType.fromValue.
                    int userType = accountObj.has("ownerType") ? accountObj.getInt("ownerType") : -1;
                    preferenceModel = PreferenceModel.instance(context);

                    LoginedUser loginedUser = new LoginedUser();
					boolean isGxtUser = (accountObj.has("isGxtUser")) ? accountObj
							.getBoolean("isGxtUser") : false;
					loginedUser.setGxtUser(isGxtUser);
					String schoolId = (accountObj.has("schoolId")) ? accountObj
							.getString("schoolId") : "";
					loginedUser.setSchoolId(schoolId);
					String headIcon = (accountObj.has("headIcon")) ? accountObj
							.getString("headIcon") : "";
					loginedUser.setHeadIcon(headIcon);
					loginedUser.setUserId(userId);
					String ownerId = (accountObj.has("ownerId")) ? accountObj
							.getString("ownerId") : "";
					loginedUser.setOwnerId(ownerId);
					// Falls back to the name typed at login when the reply has no username or an
					// empty one.
					loginedUser.setUsername(StringUtils.defaultIfEmpty(
							username, loginUser.getUsername()));
					loginedUser.setPassword(loginUser.getPassword());
					// Set from the site config first, then replaced below by realRegionId or its
					// fallback.
					loginedUser.setRegionId(websiteConfig.getRegionId());
					loginedUser.setWebsiteConfig(websiteConfig);
					loginedUser.setAccountId(accountId);
					loginedUser
							.setUserType(net.quatenex.szxy.android.enums.UserType
									.fromValue(userType));
					loginedUser.setPhone(getAccountObjValue(accountObj, "phone"));
					loginedUser.setAllowReplySms(accountObj
							.has("isAllowReplySms") ? accountObj
							.getBoolean("isAllowReplySms") : false);
					loginedUser.setScore(accountObj.has("score") ? accountObj
							.getInt("score") : 0);
					loginedUser.setName(accountObj.has("name") ? accountObj
							.getString("name") : "");
					loginedUser.setSchoolName(accountObj.has("schoolName") ? accountObj
							.getString("schoolName") : "");
					loginedUser.setFileUrlPrefix(accountObj
							.has("fileUrlPrefix") ? accountObj
							.getString("fileUrlPrefix") : "");
					loginedUser.setSchoolAdmin(accountObj.has("isSchoolAdmin") ? accountObj
							.getBoolean("isSchoolAdmin") : false);
					loginedUser.setSection(accountObj.has("section") ? accountObj
							.getInt("section") : 99);
                    if(accountObj.has("isAllowReplySms")){
                        loginedUser.setAllowReplySms(accountObj.getBoolean("isAllowReplySms"));
                    }
                    if(accountObj.has("isGradeChargeTeacher")){
                        loginedUser.setGradeChargeTeacher(accountObj.getBoolean("isGradeChargeTeacher"));
                    }

                    if(accountObj.has("isClassChargeTeacher")){
                        loginedUser.setClassChargeTeacher(accountObj.getBoolean("isClassChargeTeacher"));
                    }
                    if(accountObj.has("isCourseChargeTeacher")){
                        loginedUser.setCourseChargeTeacher(accountObj.getBoolean("isCourseChargeTeacher"));
                    }
                    if(accountObj.has("isNormalTeacher")){
                        loginedUser.setNormalTeacher(accountObj.getBoolean("isNormalTeacher"));
                    }
                    loginedUser.setClassId(getAccountObjValue(accountObj, "classId"));
                    loginedUser.setGradeId(getAccountObjValue(accountObj, "gradeId"));
                    loginedUser.setClassName(getAccountObjValue(accountObj, "className"));
                    loginedUser.setSection(accountObj.has("section") ? accountObj.getInt("section") : 99);

                    loginedUser.setGradeNum(accountObj.has("gradeNum") ? accountObj.getString("gradeNum") : "1");
                    // Without realRegionId the region becomes the fixed "140100", which is long
                    // enough for the four-character cut further down.
                    String regionId = accountObj.has("realRegionId") ?
                    		accountObj.getString("realRegionId") : "140100";
                    loginedUser.setRegionId(regionId);
                    
					//用户拥有的模块id列表
					ArrayList<String> moduleIdList = new ArrayList<String>();
					
					// Without userModuleIdArray the user gets an empty list rather than null.
					if (accountObj.has("userModuleIdArray")) {
						JSONArray userModuleArray = accountObj.getJSONArray("userModuleIdArray");
						for (int i = 0; i < userModuleArray.length(); i++) {
							moduleIdList.add(userModuleArray.getString(i));
						}
					}
					loginedUser.setUserModuleIdList(moduleIdList);
					loginedUser.setHejyId(getAccountObjValue(accountObj, "hejyId"));

                    loginedUser.setRelation(accountObj.has("relation") ? accountObj.getString("relation") : "");
                    loginedUser.setStudentName(accountObj.has("studentName") ? accountObj.getString("studentName") : "");

					// Publishes the user: persisted as the last login, then installed as the
					// current user in the activity, fragment and fragment-activity base classes,
					// so screens opened afterwards read this account.
					ApplicationConfigHelper.setLastLoginUserInfo(context,
                            loginedUser);
                    BaseActivity.setCurrentUser(loginedUser);
                    BaseFragment.setLoginedUser(loginedUser);
                    BaseFragmentActivity.setLoginedUser(loginedUser);
                    
                    SzxyHttpUtils.logLogin(this.context, loginedUser,
                            loginedUser.getAccountId());

                    //设置当前服务器时间与客户端时间差
                    Long currentServerTime = obj.has("currentServerTime") ? obj.getLong("currentServerTime") : (new Date()).getTime();
                    // Stores server time minus device time in milliseconds under
                    // "time.difference"; a server at 105 000 and a device at 100 000 give 5000.
                    // Without currentServerTime the offset is about zero. The old entry is removed
                    // from all caches first so no stale value remains.
                    MemoryCacheUtils.removeFromAllCaches("time.difference");
                    MemoryCacheUtils.put2("time.difference", currentServerTime-(new Date()).getTime());

                    //注册流量资费套餐
                    HashMap<String,String> map = new HashMap<String,String>();
                    // CITY_CODE is the first four characters of the region id, so "123456" gives
                    // "1234".
                    map.put("CITY_CODE",loginedUser.getRegionId().substring(0,4));
                    map.put("PHONE_NUMBER",loginedUser.getPhone());
                    map.put("ROLE", loginedUser.getUserType().toString());
                    OTSEngine.registerCTPByUserInfo(map);
                    return true;
                } else {
                    // On failure the reply may ask for a redirect to a separate web login instead
                    // of giving an error message.
                    boolean gotoGXT = false;
                    if (obj.has("gotoGXT")) {
                        gotoGXT = obj.getBoolean("gotoGXT");
                    }
                    if (gotoGXT) {
                        // The phone number from the reply goes into the redirect URL, which
                        // GxtActivity receives as the gxtUrl extra.
                        String phone = obj.has("phoneNum") ? obj.getString("phoneNum") : "";
                        //到高校通登录
                        String gxtUrl = "http://www.cmccgxt.com/society/html5/xiaoxtInter/xxtLogin.do?method=xxtUserPhoneLogin&userPhone=" + phone +
                                "&isxxtuser=no&operateId=xxt&operatePwd=YOUR_OPERATE_PWD";
                        Intent intent = new Intent();
                        // FLAG_ACTIVITY_NO_USER_ACTION keeps the current activity from receiving
                        // onUserLeaveHint for this launch.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                        intent.setClass(context, GxtActivity.class);
                        intent.putExtra("gxtUrl", gxtUrl);
                        context.startActivity(intent);
                    } else {
                        String error = obj.getString("message");
                        // Keeps only the text after the first colon, so "E12:bad password" becomes
                        // "bad password"; with no colon indexOf gives -1 and the whole message is
                        // kept.
                        error = error.substring(error.indexOf(":") + 1, error.length());
                        if (needAlert) {
                            AlertDialogUtils.displayAlert2Handler(context, "登录失败", error, "确定",handler);
                        }
                    }
                    return false;
                }
            } catch (JSONException e) {
                // Any missing required key or wrongly typed value in the reply lands here and is
                // reported as a server version mismatch.
                Log.e("sxzy", "", e);
                if (needAlert) {
                    AlertDialogUtils.displayAlert2Handler(context, "登录失败", "登录失败，服务器版本不一致，请重新下载安装", "确定",handler);
                }
                return false;
            }
        } else {
            if (needAlert) {
                AlertDialogUtils.displayAlert2Handler(context, "登录失败", "网络不稳定，请重试！", "确定",handler);
            }
            return false;
        }
    }

    /**
     * 使用用户名及验证码进行登录验证
     */
    public boolean loginVerify() {
        String etohUrl = websiteConfig.getEtohUrl();
        // Sends the username and verifyCode as plain query values, without Base64, and leaves
        // parsing to doLogin.
        String url = etohUrl + "/api/loginVerify.htm?fromAndroid=true&username=" + loginUser.getUsername() + "&verifyCode=" + loginUser.getVerifyCode();
        return doLogin(url);
    }

    /**
     * 验证码登录
     */
    public boolean loginByVerifyCode() {
        // Same as loginVerify, but the username is Base64 encoded and isEncode=true is added, as
        // in the password login.
        String username = Base64.encodeToString(loginUser.getUsername().getBytes(), Base64.DEFAULT);
        String etohUrl = websiteConfig.getEtohUrl();
        String url = etohUrl + "/api/loginByVerifyCode.htm?fromAndroid=true&verifyCode=" + loginUser.getVerifyCode()
                + "&isEncode=true&username=" + username;
        return doLogin(url);
    }

    /**
     * Parser shared by login(), loginVerify() and loginByVerifyCode(). It returns true only when
     * the fetch, parse, account choice, publishing and OTSEngine registration all finish; a failed
     * fetch, empty body, a success value other than "1", or a JSON error returns false.
     */
    private boolean doLogin(String url) {
        String retStr = null;
        try {
            LogUtils.debug("connecting passport by url[" + StringUtils.substringBefore(url, "?") + "]");
            retStr = HttpUtil.fetchUrl(url, 15 * 1000, 15 * 1000);
        } catch (Exception e) {
            LogUtils.error("连接登录服务器失败", e);
            if (needAlert) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        AlertDialogUtils.displayAlert(context, "错误", "连接服务器失败", "确定");
                    }
                });
            }
            return false;
        }
        if (!Validators.isEmpty(retStr)) {
            LogUtils.info("连接passport服务器返回的内容长度：" + retStr.length());
            try {
                JSONObject obj = new JSONObject(retStr);
                String retCode = obj.getString("success");
                if ("1".equals(retCode)) {
                    // sessionId is required; a reply without it throws into the version-mismatch
                    // branch.
                    String sessionId = obj.getString("sessionId");
                    JSONObject accountObj = obj;

                    if (!obj.has("accountId")) {
                        final JSONArray array = obj.getJSONArray("users");

                        if (array.length() == 1) {
                            accountObj = array.getJSONObject(0);
                        } else {
                            final AtomicReference<JSONObject> reference = new AtomicReference<JSONObject>();
                            final List<String> usernameList = new ArrayList<String>();
                            int n = array.length();
                            for (int i = 0; i < n; i++) {
                                usernameList.add(array.getJSONObject(i).getString("name"));
                            }

                            // 在主线程中让用户选择账号，当前线程等待选择结果
                            final CountDownLatch latch = new CountDownLatch(1);
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    // Not cancelable, so the worker waiting on the latch is
                                    // released only when the user selects an account.
                                    AlertDialog accountDlg = new AlertDialog.Builder(context).setTitle("请选择您要登录的账号").setCancelable(false).setSingleChoiceItems(
                                    		usernameList.toArray(new String[usernameList.size()]),-1, new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        reference.set(array.getJSONObject(which));
                                                    } catch (JSONException e) {
                                                        Log.e(TAG, "", e);
                                                    }
                                                    dialog.dismiss();
                                                    latch.countDown();
                                                }
                                            }).create();
                                    if (accountDlg.isShowing()) {
                                        accountDlg.dismiss();
                                    }
                                    accountDlg.show();
                                }
                            });

                            try {
                                latch.await();
                            } catch (InterruptedException e) {
                            }
                            accountObj = reference.get();
                        }
                    }

                    String userId = getAccountObjValue(accountObj, "id");
                    String username = getAccountObjValue(accountObj, "username");
                    String accountId = getAccountObjValue(accountObj, "accountId");
                    // ownerType must be present here and is read as a string and parsed to an int,
                    // whereas login(ProgressDialog, Button) defaults it to -1.
                    int userType = Integer.valueOf(accountObj.getString("ownerType"));

                    LoginedUser loginedUser = new LoginedUser();
                    loginedUser.setSchoolId(getAccountObjValue(accountObj, "schoolId"));
                    loginedUser.setSchoolSwipeCardMode(accountObj.has("schoolSwipeCardMode") ? accountObj.getInt("schoolSwipeCardMode") : 0);
                    loginedUser.setHeadIcon(accountObj.has("headIcon") ? accountObj.getString("headIcon") : "");
                    loginedUser.setFileUrlPrefix(accountObj.has("fileUrlPrefix") ? accountObj.getString("fileUrlPrefix") : "");
                    loginedUser.setUserId(userId);
                    // Unlike login(ProgressDialog, Button), every teacher flag and
                    // isAllowSendTeacherSms is set explicitly, defaulting to false.
                    loginedUser.setUsername(StringUtils.defaultIfEmpty(username, loginUser.getUsername()));//passport没有返回username时，使用本次登录的用户名
                    loginedUser.setPassword(loginUser.getPassword());
                    // Replaced below by realRegionId, which becomes "" when the reply lacks it.
                    loginedUser.setRegionId(websiteConfig.getRegionId());
                    loginedUser.setWebsiteConfig(websiteConfig);
                    loginedUser.setAccountId(accountId);
                    loginedUser.setOwnerId(accountObj.has("ownerId") ? accountObj.getString("ownerId") : "");
                    loginedUser.setSessionId(sessionId);
                    loginedUser.setUserType(UserType.fromValue(userType));
                    loginedUser.setGroupsStr(getAccountObjValue(accountObj, "groupsStr"));
                    loginedUser.setAllowReplySms(accountObj.has("isAllowReplySms") ? accountObj.getBoolean("isAllowReplySms") : false);
                    loginedUser.setSchoolAdmin(accountObj.has("isSchoolAdmin") ? accountObj.getBoolean("isSchoolAdmin") : false);
                    loginedUser.setGradeChargeTeacher(accountObj.has("isGradeChargeTeacher") ? accountObj.getBoolean("isGradeChargeTeacher") : false);
                    loginedUser.setClassChargeTeacher(accountObj.has("isClassChargeTeacher") ? accountObj.getBoolean("isClassChargeTeacher") : false);
                    loginedUser.setCourseChargeTeacher(accountObj.has("isCourseChargeTeacher") ? accountObj.getBoolean("isCourseChargeTeacher") : false);
                    loginedUser.setNormalTeacher(accountObj.has("isNormalTeacher") ? accountObj.getBoolean("isNormalTeacher") : false);
                    loginedUser.setAllowSendTeacherSms(accountObj.has("isAllowSendTeacherSms") ? accountObj.getBoolean("isAllowSendTeacherSms") : false);
                    loginedUser.setScore(accountObj.has("score") ? accountObj.getInt("score") : 0);
                    loginedUser.setName(getAccountObjValue(accountObj, "name"));
                    loginedUser.setSchoolName(getAccountObjValue(accountObj, "schoolName"));
                    loginedUser.setPhone(getAccountObjValue(accountObj, "phone"));
                    loginedUser.setClassId(getAccountObjValue(accountObj, "classId"));
                    loginedUser.setGradeId(getAccountObjValue(accountObj, "gradeId"));
                    loginedUser.setClassName(getAccountObjValue(accountObj, "className"));
                    loginedUser.setSection(accountObj.has("section") ? accountObj.getInt("section") : 99);
                    loginedUser.setRegionId(getAccountObjValue(accountObj, "realRegionId"));
                    loginedUser.setGradeNum(accountObj.has("gradeNum") ? accountObj.getString("gradeNum") : "1");
                    loginedUser.setExperienceLimitDay(accountObj.has("experienceLimitDay") ? accountObj.getInt("experienceLimitDay") : 0);

                    //用户拥有的模块id列表
                    ArrayList<String> moduleIdList = new ArrayList<String>();
                    if (accountObj.has("userModuleIdArray")) {
                        JSONArray userModuleArray = accountObj.getJSONArray("userModuleIdArray");
                        for (int i = 0; i < userModuleArray.length(); i++) {
                            moduleIdList.add(userModuleArray.getString(i));
                        }
                    }
                    loginedUser.setUserModuleIdList(moduleIdList);
                    loginedUser.setHejyId(getAccountObjValue(accountObj, "hejyId"));

                    loginedUser.setRelation(accountObj.has("relation") ? accountObj.getString("relation") : "");
                    loginedUser.setStudentName(accountObj.has("studentName") ? accountObj.getString("studentName") : "");

                    ApplicationConfigHelper.setLastLoginUserInfo(context, loginedUser);
                    BaseActivity.setCurrentUser(loginedUser);
                    BaseFragment.setLoginedUser(loginedUser);
                    BaseFragmentActivity.setLoginedUser(loginedUser);
                    
                    SzxyHttpUtils.logLogin(this.context, loginedUser, loginedUser.getAccountId());

                    //设置当前服务器时间与客户端时间差
                    Long currentServerTime = obj.has("currentServerTime") ? obj.getLong("currentServerTime") : (new Date()).getTime();
                    MemoryCacheUtils.removeFromAllCaches("time.difference");
                    MemoryCacheUtils.put2("time.difference", currentServerTime-(new Date()).getTime());

                    //注册流量资费套餐
                    HashMap<String,String> map = new HashMap<String,String>();
                    // Region ids longer than five characters are cut to four, shorter ones pass
                    // whole: "123456" gives "1234", "12345" stays "12345" and "" stays "".
                    if(loginedUser.getRegionId().length() > 5){
                        map.put("CITY_CODE",loginedUser.getRegionId().substring(0,4));
                    }else{
                        map.put("CITY_CODE",loginedUser.getRegionId());
                    }
                    map.put("PHONE_NUMBER",loginedUser.getPhone());
                    map.put("ROLE", loginedUser.getUserType().toString());
                    OTSEngine.registerCTPByUserInfo(map);
                    return true;

                } else {
                    String error = obj.getString("message");
                    error = error.substring(error.indexOf(":") + 1, error.length());
                    if (needAlert) {
                        AlertDialogUtils.displayAlert2Handler(context, "登录失败", error, "确定",handler);
                    }
                    return false;
                }
            } catch (JSONException e) {
                LogUtils.error(e);
                if (needAlert) {
                    AlertDialogUtils.displayAlert2Handler(context, "登录失败", "登录失败，服务器版本不一致，请重新下载安装", "确定",handler);
                }
                return false;
            }
        } else {
            if (needAlert) {
                AlertDialogUtils.displayAlert2Handler(context, "登录失败", "连接登录服务器失败", "确定",handler);
            }
            return false;
        }

    }

    /**
     * 注销退出
     */
    public static void logout(final Activity activity, final Handler handler, final Callback callback) {
        // Shows the progress dialog and closes the other activities on the calling thread before
        // any background work starts.
        final ProgressDialog progressDialog = ProgressDialogUtils.showProgressDialog(activity, "正在注销中...");
        ActivityManager.finishAllActivitiesExceptOneActivity(activity.getClass());//关闭除当前activity以外的所有activity

        // Runs the callback on the shared thread pool so the caller's thread is not blocked.
        ThreadPools.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Exceptions from the callback are logged and swallowed; the finally block
                    // then clears all memory caches, dismisses the dialog and finishes the
                    // activity whether or not the callback succeeded.
                    callback.callback();
                } catch (Exception e) {
                    LogUtils.error(e);
                } finally {
                    MemoryCacheUtils.clearAll();
                    ProgressDialogUtils.dismissProgressDialog(progressDialog, handler);
                    activity.finish();
                }
            }
        });
    }

}
