/*
 * Client calls to the server's Android endpoints on behalf of a logged-in user. Every method
 * builds its URL from user.getWebsiteConfig().getEtohUrl() plus a fixed path, then posts a
 * parameter map through HttpUtil.postWithKey with the user's account id as the key argument.
 * Message deletion and read-flag updates are queued on the shared threadPool, return at once and
 * ignore the reply, while logLogin runs on a thread of its own. The remaining methods block the
 * calling thread and turn the reply into a Result, a list or raw text, mapping an empty reply, an
 * error flag or unparseable JSON to a failure value.
 */
package net.quatenex.szxy.android.util;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.Validators;
import com.selmelia.andframe.bigapple.utils.sharepreference.PreferenceModel;
import com.selmelia.andframe.bigapple.utils.sharepreference.helper.Types;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.quatenex.szxy.android.entity.user.Account;
import net.quatenex.szxy.android.entity.user.EtohUser;
import net.quatenex.szxy.android.entity.user.LoginedUser;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class SzxyHttpUtils {

    /**
     * With a core size of 0 and an unbounded queue, ThreadPoolExecutor starts a thread only when
     * none is running. Queued tasks therefore run one at a time, in submission order, on a single
     * worker that exits after 10 seconds idle.
     */
    private static ExecutorService threadPool = new ThreadPoolExecutor(0, 2, 10L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>());

    private SzxyHttpUtils() {
    }
    

    /**
     * The caller gets no outcome and the server reply is dropped. user must be non-null, because
     * it is only read later inside the queued task.
     */
    public static void removeSentboxMsg(final String messageId, final LoginedUser user) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The base URL is read when the task runs, not when it is queued.
                String url = user.getWebsiteConfig().getEtohUrl();
                Map<String, String> map = new HashMap<String, String>();
                map.put("accountId", user.getAccountId());
                map.put("messageId", messageId);
                HttpUtil.postWithKey(url + "/android/removeSentMesgs.htm", map, user.getAccountId());
            }
        });

    }

    /**
     * Works like removeSentboxMsg but posts to the inbox removal endpoint, and it runs only after
     * any earlier queued task finishes.
     */
    public static void removeInboxMsg(final String messageId, final LoginedUser user) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                String url = user.getWebsiteConfig().getEtohUrl();
                Map<String, String> map = new HashMap<String, String>();
                map.put("accountId", user.getAccountId());
                map.put("messageId", messageId);
                HttpUtil.postWithKey(url + "/android/removeMessages.htm", map, user.getAccountId());
            }
        });

    }

    /**
     * @Description: 忘记密码
     * @param username
     * @param user
     * @return
     */
    public static String forgetPassword(String username, final LoginedUser user) {
        String responseStr = "";
        // An empty username returns the prompt text without sending a request. Otherwise the raw
        // reply is returned unparsed, so both kinds of text come back through the same return
        // value.
        if (Validators.isEmpty(username)) {
            responseStr = "请先输入账号";
        }
        else {
            String url = user.getWebsiteConfig().getEtohUrl();
            Map<String, String> map = new HashMap<String, String>();
            map.put("username", username);
            responseStr = HttpUtil.postWithKey(url + "/android/forgetPassword.htm", map, user.getAccountId());
        }
        return responseStr;
    }
    
    /**
     * 发送短信邀请开通
     * 
     * @param phoneStr
     * @param sendContent
     * @param user
     * @return
     */
    public static String sendInviteOpenSms(String phoneStr, String sendContent, final LoginedUser user) {
        String responseStr = "";
        // If either input is empty, the validation message is returned with no request. Any
        // exception while posting returns the fixed failure text instead.
        if (Validators.isEmpty(phoneStr) || Validators.isEmpty(sendContent)) {
            responseStr = "发送手机号或内容不能为空";
        }
        else {
            String url = user.getWebsiteConfig().getEtohUrl();
            Map<String, String> map = new HashMap<String, String>();
            try {
                map.put("phoneStrs", phoneStr);
                map.put("accountId", user.getAccountId());
                map.put("sendContent", sendContent);
                responseStr = HttpUtil.postWithKey(url + "/android/inviteOpenSendSms.htm", map,
                        user.getAccountId());
            }
            catch (Exception e) {
                responseStr="邀请发送异常";
            }

        }
        return responseStr;
    }

    /**
     * 首讯 短信邀请开通
     * @param phoneStr
     * @param sendContent
     * @param user
     * @param toAccountIdStr 要通知哪个人开通
     * @return
     */
    public static String sendSxInviteOpenSms(String phoneStr, String sendContent, final LoginedUser user,String toAccountIdStr) {
        String responseStr = "";
        // Unlike sendInviteOpenSms, all three inputs are required here. An exception leaves
        // responseStr as "", so callers see an empty string on failure.
        if (Validators.isEmpty(phoneStr) || Validators.isEmpty(sendContent) || Validators.isEmpty(toAccountIdStr)) {
            responseStr = "发送手机号或内容不能为空";
        }
        else {
            String url = user.getWebsiteConfig().getEtohUrl();
            Map<String, String> map = new HashMap<String, String>();
            try {
                map.put("phoneStrs", phoneStr);
                map.put("accountId", user.getAccountId());
                map.put("sendContent", sendContent);
                map.put("toAccountIdStr", toAccountIdStr);
                responseStr = HttpUtil.postWithKey(url + "/android/inviteSxOpenSendSms.htm", map,
                        user.getAccountId());
            }
            catch (Exception e) {
            }

        }
        return responseStr;
    }

    /**
     * @Description: 更新阅读标志
     * @param messageId
     * @param readed
     * @param user
     */
    public static void updateReadedFlag(final String messageId, final boolean readed, final LoginedUser user) {
        // Queued on the same single-worker pool as the removals, so it runs after them in
        // submission order.
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                String url = user.getWebsiteConfig().getEtohUrl();
                Map<String, String> map = new HashMap<String, String>();
                map.put("accountId", user.getAccountId());
                map.put("messageId", messageId);
                // The flag is sent as the text "true" or "false".
                map.put("read", readed ? "true" : "false");

                HttpUtil.postWithKey(url + "/android/updateReadedFlag.htm", map, user.getAccountId());
            }
        });
    }

    /**
     * @Description: 回复内容
     * @param paramsMap
     * @param user
     * @return
     */
    public static Result<String> sendOrSaveReplyMessage(Map<String, String> paramsMap, LoginedUser user) {
        String url = user.getWebsiteConfig().getEtohUrl();

        // paramsMap is posted unchanged, and unlike most methods here no accountId entry is added
        // to it.
        String ret = HttpUtil.postWithKey(url + "/android/replyMessageV2.htm", paramsMap, user.getAccountId());
        Result<String> r = null;
        // commons-lang StringUtils.isEmpty is true for both null and "", so either reply means the
        // server could not be reached.
        if (StringUtils.isEmpty(ret)) {
            r = new Result<String>(false, "连接服务器失败");
        }
        else {
            LogUtils.debug(ret);
            try {
                JSONObject obj = new JSONObject(ret);
                // A missing "error" or "message" key throws JSONException, which the catch below
                // turns into the server-error result. Any error value other than "1" counts as
                // success.
                if (StringUtils.equals(obj.getString("error"), "1")) {
                    String errorMsg = obj.getString("message");
                    r = new Result<String>(false, errorMsg);
                }
                else {
                    r = new Result<String>(true, obj.getString("message"));
                }

            }
            catch (JSONException e) {
                LogUtils.error("", e);
                r = new Result<String>(false, "服务器返回错误");
            }
        }
        return r;
    }

    /**
     * @Description:查看个人资料
     * @param user
     */
    public static Result<Account> getAccount(LoginedUser user) {

        String url = user.getWebsiteConfig().getEtohUrl();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", user.getAccountId());

        String ret = HttpUtil.postWithKey(url + "/android/profileV2.htm", paramsMap, user.getAccountId());

        Result<Account> r = null;
        if (StringUtils.isEmpty(ret)) {
            r = new Result<Account>(false, "连接服务器失败");
        }
        else {
            LogUtils.debug(ret);
            try {
                JSONObject obj = new JSONObject(ret);
                if (StringUtils.equals(obj.getString("error"), "1")) {
                    String errorMsg = obj.getString("message");
                    r = new Result<Account>(false, errorMsg);
                }
                else {
                    // Each field is read with getString or getInt, so one missing key fails the
                    // whole result through the JSONException catch.
                    Account a = new Account();
                    JSONObject account = obj.getJSONObject("account");

                    a.setUsername(account.getString("username"));
                    a.setPhone(account.getString("phone"));
                    a.setQq(account.getString("qq"));
                    a.setSex(account.getInt("sex"));
                    // An empty email is replaced by the placeholder text.
                    a.setEmail(Validators.isEmpty(account.getString("email")) ? "未知" : account.getString("email"));
                    String postStr = account.getString("password");
                    // The password field is passed through SignUtils2.decodePayload before it is
                    // stored on the Account.
                    a.setPassword(SignUtils2.decodePayload(postStr));
                    r = new Result<Account>(true, null, a);
                }
            }
            catch (JSONException e) {
                LogUtils.error("", e);
                r = new Result<Account>(false, "服务器返回错误");
            }
        }
        return r;
    }

    public static Result<String> updateAccount(Account act, LoginedUser user) {

        String url = user.getWebsiteConfig().getEtohUrl();

        Map<String, String> paramsMap = new HashMap<String, String>();
        // Only the qq value and the account id are sent. updateAccountV3 posts email and sex text
        // to the same endpoint.
        paramsMap.put("qq", act.getQq());
        paramsMap.put("accountId", user.getAccountId());
        String ret = HttpUtil.postWithKey(url + "/android/modifyProfileV3.htm", paramsMap, user.getAccountId());
        Result<String> r = null;
        if (StringUtils.isEmpty(ret)) {
            r = new Result<String>(false, "连接服务器失败");
        }
        else {
            LogUtils.debug(ret);
            try {
                JSONObject obj = new JSONObject(ret);

                JSONArray actionErrorKeys = obj.getJSONArray("actionErrors");
                JSONArray actionMessageKeys = obj.getJSONArray("actionMessages");

                // Success takes the first actionMessages entry. If that array is empty,
                // getString(0) throws JSONException and the result becomes the server-error
                // failure.
                if (actionErrorKeys.length() == 0) {
                    r = new Result<String>(true, actionMessageKeys.getString(0));
                }
                else {
                    r = new Result<String>(false, actionErrorKeys.getString(0));
                }
            }
            catch (JSONException e) {
                LogUtils.error("", e);
                r = new Result<String>(false, "服务器返回错误");
            }
        }
        return r;
    }

    public static Result<String> updateAccountV3(Account act, LoginedUser user) {
        String url = user.getWebsiteConfig().getEtohUrl();

        Map<String, String> paramsMap = new HashMap<String, String>();
        // Only email and sex text are sent here, and qq is left to updateAccount, which posts to
        // the same modifyProfileV3.htm.
        paramsMap.put("email", act.getEmail());
        paramsMap.put("sexstr", act.getSexText());
        paramsMap.put("accountId", user.getAccountId());
        String ret = HttpUtil.postWithKey(url + "/android/modifyProfileV3.htm", paramsMap, user.getAccountId());
        Result<String> r = null;
        if (StringUtils.isEmpty(ret)) {
            r = new Result<String>(false, "连接服务器失败");
        }
        else {
            LogUtils.debug(ret);
            try {
                JSONObject obj = new JSONObject(ret);

                JSONArray actionErrorKeys = obj.getJSONArray("actionErrors");
                JSONArray actionMessageKeys = obj.getJSONArray("actionMessages");

                // Follows the same rule as updateAccount: an empty actionErrors means success,
                // reported with the first action message.
                if (actionErrorKeys.length() == 0) {
                    r = new Result<String>(true, actionMessageKeys.getString(0));
                }
                else {
                    r = new Result<String>(false, actionErrorKeys.getString(0));
                }
            }
            catch (JSONException e) {
                LogUtils.error("", e);
                r = new Result<String>(false, "服务器返回错误");
            }
        }
        return r;
    }

    /**
     * @Description:修改密码
     * @param oldPwd
     * @param newPwd
     * @param user
     * @return
     */
    public static Result<String> updatePassword(String oldPwd, String newPwd, LoginedUser user) {
        String url = user.getWebsiteConfig().getEtohUrl();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("password", oldPwd);
        paramsMap.put("newPassword", newPwd);
        paramsMap.put("accountId", user.getAccountId());

        Result<String> r;
        // The outer try catches anything else thrown while the request is made or handled, and
        // reports a generic request failure.
        try {
            String ret = HttpUtil.postWithKey(url + "/android/modifyPasswordV2.htm", paramsMap,
                    user.getAccountId());
            if (Validators.isEmpty(ret)) {
                r = new Result<String>(false, "连接服务器失败");
            }
            else {
                LogUtils.debug(ret);
                try {
                    JSONObject obj = new JSONObject(ret);
                    // Success requires "success" to be exactly "1". Any other value fails with the
                    // server's message.
                    if (!"1".equals(obj.getString("success"))) {
                        r = new Result<String>(false, obj.getString("message"));
                    }
                    else {
                        r = new Result<String>(true, obj.getString("message"));
                    }
                }
                catch (JSONException e) {
                    LogUtils.error(e);
                    r = new Result<String>(false, "服务器返回数据错误");
                }
            }
        }
        catch (Exception e) {
            LogUtils.error(e);
            r = new Result<String>(false, "请求异常");
        }
        return r;
    }

    /**
     * 根据账号id查询用户信息列表。
     * 
     * @param user
     * @param accountIds
     * @return
     */
    public static List<EtohUser> queryAccounts(final LoginedUser user, final String... accountIds) {
        // Null is returned for no ids, an empty reply or a parse error. An empty list is returned
        // only when the server sends an empty userList.
        List<EtohUser> userList = null;
        if (accountIds == null || accountIds.length == 0)
            return userList;

        String url = user.getWebsiteConfig().getEtohUrl();

        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("accountId", user.getAccountId());

        StringBuilder str = new StringBuilder();
        for (String s : accountIds) {
            str.append(s).append(",");
        }
        // Drops the trailing comma. The early return guarantees at least one id was appended, so
        // ids "3" and "7" become "3,7".
        str.deleteCharAt(str.length() - 1);

        paramsMap.put("ids", str.toString());
        String ret = HttpUtil.postWithKey(url + "/android/queryAccounts.htm", paramsMap, user.getAccountId());
        if (StringUtils.isEmpty(ret)) {
            userList = null;
        }
        else {
            LogUtils.debug(ret);
            try {
                // The list is created before parsing, but a JSONException partway through discards
                // the partial list by setting it to null.
                userList = new ArrayList<EtohUser>();
                JSONObject obj = new JSONObject(ret);
                JSONArray array = obj.getJSONArray("userList");
                for (int i = 0, n = array.length(); i < n; i++) {
                    JSONObject innerObj = array.getJSONObject(i);
                    EtohUser u = new EtohUser(innerObj.getString("accountId"), innerObj.getString("id"),
                            innerObj.getString("userName"), innerObj.getString("userRealName"),
                            innerObj.getInt("ownerType"), null, false);
                    // The entry's "message" is kept as extInfo and its "headIcon" as the head icon
                    // URL.
                    u.setExtInfo(innerObj.getString("message"));
                    u.setHeadIconUrl(innerObj.getString("headIcon"));
                    userList.add(u);
                }
            }
            catch (JSONException e) {
                LogUtils.error("", e);
                userList = null;
            }
        }

        return userList;
    }


    public static void logLogin(final Context context, final LoginedUser user, final String accountId) {
        // Nothing is sent unless both the account id and the user are present.
        if (accountId == null || user == null) {
            return;
        }

        // A new thread is started on each call instead of using the shared pool, so this request
        // does not wait behind queued message tasks.
        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                String url = user.getWebsiteConfig().getEtohUrl();
                Map<String, String> paramsMap = new HashMap<String, String>();
                paramsMap.put("accountId", accountId);

                try {
                    String ret = HttpUtil.postWithKey(url + "/api/logLogin.htm", paramsMap, accountId);
                    if (!Validators.isEmpty(ret)) {
                        LogUtils.debug(ret);
                        try {
                            JSONObject obj = new JSONObject(ret);
                            // A "success" value other than "1" only shows a short toast. On
                            // success, the returned logId is saved as the system property
                            // "login.logid".
                            if (!"1".equals(obj.getString("success"))) {
                                com.selmelia.andframe.bigapple.utils.ToastUtils.displayTextShort(context,
                                        "记录登录日志异常");
                            }
                            else {
                                String logId = obj.getString("logId");
                                PreferenceModel preferenceModel = PreferenceModel.instance(context);
                                preferenceModel.saveSystemProperties("login.logid", logId, Types.STRING);
                            }
                        }
                        catch (JSONException e) {
                            LogUtils.error(e);
                        }
                    }
                }
                catch (Exception e) {
                    // Any other failure is only logged, and the caller is never told.
                    LogUtils.error(e);
                }

            }
        });
        thread.start();

    }
}
