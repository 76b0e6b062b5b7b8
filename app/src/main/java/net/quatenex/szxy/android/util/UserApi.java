/*
 * Wraps the server's per-user endpoints. Each call builds a URL from the logged-in user's website
 * base URL and posts form parameters that include the accountId. The JSON reply is then turned
 * into a Result, a list or a raw string. The message-removal calls and logLogin run in the
 * background and return nothing. The other calls wait on the calling thread for HttpUtil.post's
 * reply. Empty replies map to a connection-failure result and malformed JSON to a server-error
 * result, and JSONException messages are logged under the "sxzy" tag.
 */
package net.quatenex.szxy.android.util;

import android.content.Context;

import com.selmelia.andframe.bigapple.asynctask.helper.Result;
import com.selmelia.andframe.bigapple.utils.ToastUtils;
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

/**
 * 
 * 类概述： 配合用户体系的api工具类
 * 
 *
 */

public abstract class UserApi {
  /**
   * With a core size of zero and an unbounded queue, tasks are queued instead of opening a second
   * thread. In practice one worker runs them in submission order and exits after ten idle seconds.
   */
  private static ExecutorService executor = new ThreadPoolExecutor(0, 2, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

  /**
   * 彻底删除发布的消息记录
   */
  public static void removeSentMessages(final String messageId, final LoginedUser user) {
    // The reply from HttpUtil.post is discarded, so the caller gets no word on whether the removal
    // succeeded.
    executor.execute(new Runnable() {

      @Override
      public void run() {
        // user is read on the worker thread when the task runs, not at submission, so its website
        // config must still be set then.
        String url = user.getWebsiteConfig().getUrl() + "/android/removeSentMesgs.htm";
        Map<String, String> params = new HashMap<String, String>();
        params.put("accountId", user.getAccountId());
        params.put("messageId", messageId);
        HttpUtil.post(url, params, user.getAccountId());
      }
    });
  }

  /**
   * 彻底删除收到的消息
   */
  public static void removeMessages(final String id, final LoginedUser user) {
    // Follows the removeSentMessages pattern against a different endpoint and sends id under the
    // messageId key.
    executor.execute(new Runnable() {

      @Override
      public void run() {
        String url = user.getWebsiteConfig().getUrl() + "/android/removeMessages.htm";
        Map<String, String> params = new HashMap<String, String>();
        params.put("accountId", user.getAccountId());
        params.put("messageId", id);
        HttpUtil.post(url, params, user.getAccountId());
      }
    });
  }
  
  /**
   * 
   *方法说明： 群发短信接口
   *@param phoneStr 手机号字符串
   *@param sendContent 发送内容
   *@param user 登录用户
   *@param toAccountIdStr 接收者人员Id字符串 
   */
  public static String inviteBySms(String phoneStr, String sendContent, LoginedUser user,String toAccountIdStr) {
    // An empty phone string, content or recipient-id string returns a fixed validation message
    // through the same String that otherwise carries the server reply.
    if (Validators.isEmpty(phoneStr) || Validators.isEmpty(sendContent) || Validators.isEmpty(toAccountIdStr)) {
      return "发送手机号或内容不能为空";
    }
    String url = user.getWebsiteConfig().getUrl() + "/android/inviteSxOpenSendSms.htm";
    Map<String, String> params = new HashMap<String, String>();
    String json = "";
    try {
      params.put("phoneStrs", phoneStr);
      params.put("accountId", user.getAccountId());
      params.put("sendContent", sendContent);
      params.put("toAccountIdStr",toAccountIdStr);
      // Any exception here is swallowed, and the caller then receives json's initial empty value.
      json = HttpUtil.post(url, params, user.getAccountId());
    } catch (Exception e) {
    }
    return json;
  }

  /**
   * 拉取个人资料
   */
  public static Result<Account> getProfile(LoginedUser user) {
    String url = user.getWebsiteConfig().getUrl() + "/android/profileV2.htm";
    Map<String, String> params = new HashMap<String, String>();
    params.put("accountId", user.getAccountId());
    String json = HttpUtil.post(url, params, user.getAccountId());
    // commons-lang isEmpty treats null as empty, so a null reply also becomes the
    // connection-failure Result before any parsing.
    if (StringUtils.isEmpty(json)) {
      return new Result<Account>(false, "连接服务器失败");
    }
    try {
      JSONObject jObj = new JSONObject(json);
      // The server flags failure with error equal to "1". A reply without an error key throws
      // JSONException and ends in the server-error branch.
      if (StringUtils.equals(jObj.getString("error"), "1")) {
        return new Result<Account>(false, jObj.getString("message"));
      }
      Account account = new Account();
      JSONObject accountJSONObject = jObj.getJSONObject("account");
      account.setUsername(accountJSONObject.getString("username"));
      account.setPhone(accountJSONObject.getString("phone"));
      account.setQq(accountJSONObject.getString("qq"));
      // sex must be numeric; every other field read here must be present, or the whole profile
      // fails as a server error.
      account.setSex(accountJSONObject.getInt("sex"));
      account.setEmail(Validators.isEmpty(accountJSONObject.getString("email")) ? "未知"
          : accountJSONObject.getString("email"));
      // The stored password is the result of passing the returned field through
      // SignUtils2.decodePayload.
      account.setPassword(SignUtils2.decodePayload(accountJSONObject.getString("password")));
      return new Result<Account>(true, null, account);
    } catch (JSONException e) {
      LogUtils.error("sxzy", e.getMessage());
      return new Result<Account>(false, "服务器返回错误");
    }
  }

  /**
   * 修改个人资料
   */
  public static Result<String> modifyProfile(Account account, LoginedUser user) {
    String url = user.getWebsiteConfig().getUrl() + "/android/modifyProfileV3.htm";
    Map<String, String> params = new HashMap<String, String>();
    params.put("email", account.getEmail());
    params.put("sexstr", account.getSexText());
    params.put("accountId", user.getAccountId());
    String json = HttpUtil.post(url, params, user.getAccountId());
    if (StringUtils.isEmpty(json)) {
      return new Result<String>(false, "连接服务器失败");
    }
    try {
      JSONObject jObj = new JSONObject(json);
      // Both arrays must exist. Success depends only on actionErrors being empty, and the first
      // action message is then returned, so an empty actionMessages array throws and gives the
      // server-error result.
      JSONArray actionErrorsJSONArray = jObj.getJSONArray("actionErrors");
      JSONArray actionMessagesJSONArray = jObj.getJSONArray("actionMessages");
      if(actionErrorsJSONArray.length() == 0){
      	return new Result<String>(true,actionMessagesJSONArray.getString(0));
      }else{
      	return new Result<String>(false,actionErrorsJSONArray.getString(0));
      }
    } catch (JSONException e) {
      LogUtils.error("sxzy", e.getMessage());
      return new Result<String>(false, "服务器返回错误");
    }
  }

  /**
   * 修改用户密码
   */
  public static Result<String> modifyPassword(String oldPwd, String newPwd, LoginedUser user) {
    String url = user.getWebsiteConfig().getUrl() + "/android/modifyPasswordV2.htm";
    Map<String, String> params = new HashMap<String, String>();
    params.put("password", oldPwd);
    params.put("newPassword", newPwd);
    params.put("accountId", user.getAccountId());
    // The outer catch covers failures raised by HttpUtil.post itself and reports a request
    // exception; the inner catch covers malformed replies.
    try {
      String json = HttpUtil.post(url, params, user.getAccountId());
      if (Validators.isEmpty(json)) {
        return new Result<String>(false, "连接服务器失败");
      }
      try {
        JSONObject jObj = new JSONObject(json);
        // success is compared as the string "1"; any other value is a failure that carries the
        // server's message.
        if ("1".equals(jObj.getString("success"))) {
          return new Result<String>(true, jObj.getString("message"));
        }else {
          return new Result<String>(false, jObj.getString("message"));
        }
      } catch (JSONException e) {
        LogUtils.error("sxzy", e.getMessage());
        return new Result<String>(false, "服务器返回数据错误");
      }
    } catch (Exception e) {
      LogUtils.error("sxzy", e.getMessage());
      return new Result<String>(false, "请求异常");
    }

  }

  /**
   * 根据accountId查询用户详情列表
   */
  public static List<EtohUser> queryAccounts(LoginedUser user, String ... accountIds) {
    // Null is returned here, for an empty reply and for malformed JSON, so callers must handle
    // null for all three cases.
    if(accountIds == null || accountIds.length == 0){
      return null;
    }
    String url = user.getWebsiteConfig().getUrl() + "/android/queryAccounts.htm";
    Map<String, String> params = new HashMap<String, String>();
    params.put("accountId", user.getAccountId());
    StringBuilder ids = new StringBuilder();
    // Ids are joined with commas and the trailing comma is dropped: ("a", "b") gives "a,b". A null
    // id is appended as the text null.
    for(String id : accountIds){
      ids.append(id).append(",");
    }
    ids.deleteCharAt(ids.length() - 1);
    params.put("ids", ids.toString());
    String json = HttpUtil.post(url, params, user.getAccountId());
    if (StringUtils.isEmpty(json)) {
      return null;
    }
    try {
      List<EtohUser> resultList = new ArrayList<EtohUser>();
      JSONArray userListJSONArray = new JSONObject(json).getJSONArray("userList");
      for(int i = 0, len = userListJSONArray.length(); i < len; i++){
        JSONObject userJsonObj = userListJSONArray.getJSONObject(i);
        // Each key read here is required, so one missing field on any user discards the whole list
        // and returns null.
        EtohUser otohUser = new EtohUser(userJsonObj.getString("accountId"), userJsonObj.getString("id"), userJsonObj.getString("userName"), userJsonObj.getString("userRealName"), userJsonObj.getInt("ownerType"), null, false);
        otohUser.setExtInfo(userJsonObj.getString("message"));
        otohUser.setHeadIconUrl(userJsonObj.getString("headIcon"));
        resultList.add(otohUser);
      }
      return resultList;
    } catch (JSONException e) {
      LogUtils.error("sxzy", e.getMessage());
      return null;
    }
  }

  /**
   * Skips users without an accountId. Otherwise it posts on a new thread, not the shared executor.
   * It always sends platformType "4", and sends the device fields only when both IMEI and app
   * version are non-empty.
   */
  public static void logLogin(final Context context, final LoginedUser user) {
    if (user == null || StringUtils.isEmpty(user.getAccountId())) {
      return;
    }
    new Thread(new Runnable() {
      @Override
      public void run() {
        String url = user.getWebsiteConfig().getUrl() + "/api/logLogin.htm";
        Map<String, String> params = new HashMap<String, String>();
        params.put("accountId", user.getAccountId());
        params.put("platformType", "4");
        if (!StringUtils.isEmpty(user.getImei()) && !StringUtils.isEmpty(user.getAppVersion())) {
          params.put("deviceNumber", user.getImei());
          params.put("appVersion", user.getAppVersion());
        }
        try {
          String json = HttpUtil.post(url, params, user.getAccountId());
          if (Validators.isEmpty(json)) {
            return;
          }
          try {
            JSONObject jObj = new JSONObject(json);
            if (!"1".equals(jObj.getString("success"))) {
              ToastUtils.displayTextShort(context, "记录登录日志异常");
              return;
            }
            // On success the returned logId is saved in system preferences under login.logid. A
            // failure flag shows a toast and saves nothing.
            String logId = jObj.getString("logId");
            PreferenceModel.instance(context).saveSystemProperties("login.logid", logId, Types.STRING);
          } catch (JSONException e) {
            LogUtils.error("sxzy", e.getMessage());
            return;
          }
        } catch (Exception e) {
          // Catches failures from HttpUtil.post or the preference save; they are only logged, so
          // the caller never learns whether the login was recorded.
          LogUtils.error("sxzy", e.getMessage());
        }

      }
    }).start();
  }
}
