/*
 * Submits a verification code for checking. The code given to the constructor and the accountId of
 * the LoginedUser passed as the first request parameter are posted to the account's base URL plus
 * /sx/verifyCodeByVerifyCode.htm. A success field of "1" yields a success Result with an empty
 * third argument, any other value yields the server's message, and an empty or malformed reply
 * yields fixed failure text.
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

public class VerifyCodeRequest extends BaseRequestTask {

	/**
	 * Sent unchanged as the verifyCode form field; a null value goes into the map as is.
	 */
	private String verifyCode;
	public VerifyCodeRequest(Context context,String verifyCode) {
		super(context);
		this.verifyCode=verifyCode;
	}

	@Override
	protected Result request(KeyValuePair... params) {
		LoginedUser loginedUser = (LoginedUser) params[0].getValue();
		
		Map<String, String> map = new HashMap<String, String>();
		map.put("accountId", loginedUser.getAccountId());
		map.put("verifyCode", verifyCode);
		String json = HttpUtil.post(loginedUser.getWebsiteConfig()
				.getBaseUrl()
				+ "/sx/verifyCodeByVerifyCode.htm", map,loginedUser.getAccountId());

		if (StringUtils.isEmpty(json)) {
			return new Result(false, "连接服务器失败");
		}else{
			LogUtils.debug("sxzy", json);
			try {
				JSONObject jsonObj = new JSONObject(json);
				
				if ("1".equals(jsonObj.getString("success"))) {
					return new Result(true, null,"");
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
