/*
 * Requests a verification code from the account's base URL plus /sx/sendFamilyGroupCode.htm,
 * sending only the accountId of the LoginedUser passed as the first request parameter. When the
 * success field is "1", the reply's verifyCode becomes the third Result argument. Other values
 * return the server's message, and an empty or malformed reply returns fixed failure text.
 */
package net.quatenex.szxy.android.family;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.task.BaseRequestTask;
import net.quatenex.szxy.android.util.HttpUtil;
import net.quatenex.szxy.android.util.LogUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SendFamilyGroupCodeRequest extends BaseRequestTask {

	public SendFamilyGroupCodeRequest(Context context) {
		super(context);
	}

	@Override
	protected Result request(KeyValuePair... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getValue();
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", loginedUser.getAccountId());
		String json = HttpUtil.post(loginedUser.getWebsiteConfig()
				.getBaseUrl()
				+ "/sx/sendFamilyGroupCode.htm", map,loginedUser.getAccountId());

		if (StringUtils.isEmpty(json)) {
			return new Result(false, "连接服务器失败");
		}else{
			LogUtils.debug("sxzy", json);
			try {
				JSONObject jsonObj = new JSONObject(json);
				
				if ("1".equals(jsonObj.getString("success"))) {
					// A success reply without verifyCode throws JSONException here, so it becomes
					// a failure rather than a success with no code.
					String verifyCode=jsonObj.getString("verifyCode");
					return new Result(true, null,verifyCode);
				} else {
					return new Result(false, jsonObj.getString("message"));
				}
			} catch (JSONException e) {
				LogUtils.error("sxzy", e.getMessage());
				return new Result(false, "服务器返回数据错误");
			}
		}
	}

}
