/*
 * Asks the server to send a login verification code for the username given to the constructor. The
 * request goes to sendVerifyCodeByPhone.htm under the base URL of the LoginedUser in the first
 * Params. On success the reply's verifyCode and hasExistInEbUser fields are copied into a
 * VerifyUser, which becomes the Result value; otherwise the Result carries the server message or a
 * fixed error text.
 */
package net.quatenex.szxy.android.asynctask.ty;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

import net.quatenex.szxy.android.asynctask.AbstractTask;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.entity.Params;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.ty.VerifyUser;
import net.quatenex.szxy.android.util.HttpUtils;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description 申请登陆验证码
 */
public class GetLoginYzmTask extends AbstractTask{
	
	/**
	 * Username the code is requested for; it is the only form field sent.
	 */
	private String username;
	
	public GetLoginYzmTask(Context context,String username) {
		super(context);
		this.username = username;
	}

	@Override
	protected Result doHttpRequest(Params... params) {
		LoginedUser loginedUser = (LoginedUser)params[0].getObject();
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("username", username);
		String etohUrl = loginedUser.getWebsiteConfig().getEtohUrl();
		String url = etohUrl + "/api/sendVerifyCodeByPhone.htm";
		String ret = HttpUtils.requestURLPost(url, paramsMap, "");
		Result result;
		if (StringUtils.isEmpty(ret)) {
			result = new Result(false, "连接服务器失败");
		} else {
			try {
				JSONObject retObj = new JSONObject(ret);
				String success = retObj.getString("success");
				if (!"1".equals(success)) {
					result = new Result(false, retObj.getString("message"));
				} else {
					VerifyUser verifyUser = new VerifyUser();
					// Both keys must be present on a successful reply; if either is absent,
					// getString or getBoolean throws and the task reports a data error instead of
					// success.
					String verifyCode = retObj.getString("verifyCode");
					boolean hasExistInEbUser = retObj.getBoolean("hasExistInEbUser");
					verifyUser.setVerifyCode(verifyCode);
					verifyUser.setHasExistInEbUser(hasExistInEbUser);
					result = new Result(true, null,verifyUser);
				}
			} catch (JSONException e) {
				Log.e("sxzy", "", e);
				result = new Result(false, "服务器返回数据错误");
			}
		}
		return result;
	}
}
