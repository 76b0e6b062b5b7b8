/*
 * Resets the logged-in account's password with a verify code and a new password, both fixed at
 * construction. request posts them with the account id to modifyPasswordByVerifyCode.htm and
 * reports the server's success flag and message as a Result.
 */
package net.quatenex.szxy.android.login;

import android.content.Context;

import com.selmelia.andframe.bigapple.utils.Validators;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.task.BaseRequestTask;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码
 */
public class ResetPasswordTask extends BaseRequestTask {
	public String verifyCode;
	public String newPassword;

	public ResetPasswordTask(Context context, boolean cancelable, String verifyCode, String newPassword) {
		super(context, cancelable);
		this.verifyCode = verifyCode;
		this.newPassword = newPassword;
	}

	@Override
	protected Result request(KeyValuePair... params) {

		// Precondition: the first parameter's value is the LoginedUser whose account is reset.
		LoginedUser loginedUser = (LoginedUser) params[0].getValue();

		try {
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("accountId", loginedUser.getAccountId());
			paramMap.put("newPassword", newPassword);
			paramMap.put("verifyCode", verifyCode);

			String url = loginedUser.getWebsiteConfig().getUrl() + "/api/modifyPasswordByVerifyCode.htm";
			// Unlike the login tasks, the account id is passed as HttpUtil.request's third
			// argument.
			String result = HttpUtil.request(url, paramMap, loginedUser.getAccountId());
			if (Validators.isEmpty(result)) {
				return new Result(false, "连接服务器失败");
			} else {
				LogUtils.debug("sxzy", result);
				try {
					JSONObject jsonObject = new JSONObject(result);
					String success = jsonObject.getString("success");
					if (!"1".equals(success)) {
						return new Result(false, jsonObject.getString("message"));
					} else {
						// On success the server's message is returned, so a missing message key
						// throws and turns a completed reset into a data error.
						return new Result(true, jsonObject.getString("message"));
					}
				} catch (JSONException ex) {
					LogUtils.error("sxzy", ex.getMessage());
					return new Result(false, "服务器返回数据错误");
				}
			}
		} catch (Exception e) {
			// Any other exception, such as a missing website config, becomes the generic
			// request-failed Result.
			LogUtils.error("sxzy", e.getMessage());
			return new Result(false, "请求异常");
		}
	}
}
